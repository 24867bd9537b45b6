#!/usr/bin/env python3
"""TARGET/aars/*.aar -> classes into TARGET/classes; res sanitized for aapt v1; aapt -> R.java + resources.ap_.
Usage: aar_prepare.py TARGET APP_PACKAGE EXTRA_PACKAGES FRAMEWORK_RES_APK"""
import os, re, shutil, subprocess, sys, zipfile

target, app_pkg, extra, fw = sys.argv[1:5]
SKIP_RES = ('com.android.support.',)   # old support libs: classes only, their attrs clash with androidx.core


def aapt_out(*args):
    return subprocess.run(['aapt', *args], capture_output=True, text=True, check=True).stdout


FW_ATTRS = set(re.findall(r' android:attr/(\w+):', aapt_out('dump', 'resources', fw)))
FW_API = int(re.search(r"sdkVersion:'(\d+)'", aapt_out('dump', 'badging', fw)).group(1))
MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)


def sanitize(res):
    for d in os.listdir(res):        # color-v31/, values-v33/ ...: attrs/colors newer than framework-res
        api = re.search(r'-v(\d+)$', d)
        if api and int(api.group(1)) > FW_API:
            shutil.rmtree(os.path.join(res, d))      # the runtime falls back to the unversioned folders
    paths = [os.path.join(r, f) for r, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    texts = {p: open(p, encoding='utf-8').read() for p in paths}
    macros = {}
    for p, t in texts.items():
        if os.sep + 'values' in p:
            macros.update(MACRO.findall(t))
    for p, t in texts.items():
        n = MACRO.sub('', t)                                      # "Found tag macro where item is expected"
        for _ in range(5):                                        # inline @macro/x (macros may name macros)
            n = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], n)
        n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', n)  # "Found tag id where item is expected"
        n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)  # "android:X has already been defined"
        n = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',    # "Fraction types not allowed"
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', n)
        # "unable to find attribute android:lStar": an app attr android_lStar keeps the R field name
        # (R.styleable.ColorStateListItem_android_lStar) that androidx.core's code reads
        n = re.sub(r'<attr name="android:(\w+)"', lambda m: m.group(0) if m.group(1) in FW_ATTRS
                   else '<attr format="float" name="android_%s"' % m.group(1), n)
        if os.sep + 'values' not in p:                            # android:X="..." unknown to API 29: drop it
            n = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in FW_ATTRS else '', n)
        if os.sep + 'layout' in p:                                # "@id/x" used before the "@+id/x" that defines it
            n = n.replace('"@id/', '"@+id/')
        if n != t:
            open(p, 'w', encoding='utf-8').write(n)


# AARs served only un-jetified (support-library names), and their androidx names: what the Android build's Jetifier does
JETIFY_AARS = ('io.github.scwang90.',)
JETIFY = [('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
          ('android/support/v4/view/', 'androidx/core/view/'), ('android/support/v4/widget/', 'androidx/core/widget/'),
          ('android/support/v4/content/', 'androidx/core/content/'), ('android/support/annotation/', 'androidx/annotation/'),
          ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
          ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
          ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout')]


def jetify(path):
    """Rewrites the names in a class file's constant pool (UTF-8 entries) by JETIFY."""
    b = open(path, 'rb').read()
    out, i, k, n = bytearray(b[:10]), 10, 1, int.from_bytes(b[8:10], 'big')
    while k < n:
        tag = b[i]
        if tag == 1:
            ln = int.from_bytes(b[i + 1:i + 3], 'big')
            s = b[i + 3:i + 3 + ln]
            for old, new in JETIFY:
                s = s.replace(old.encode(), new.encode())
            out += bytes([1]) + len(s).to_bytes(2, 'big') + s
            i += 3 + ln
        else:
            size = {7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 15: 4, 5: 9, 6: 9}.get(tag, 5)
            out += b[i:i + size]
            i += size
            k += 1 if tag in (5, 6) else 0
        k += 1
    open(path, 'wb').write(out + b[i:])


classes, gen, work = f'{target}/classes', f'{target}/generated-sources/r', f'{target}/aar'
for d in (work, gen):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(gen)
res_dirs, lib_pkgs = [], []
for aar in sorted(os.listdir(f'{target}/aars')):
    if not aar.endswith('.aar'):
        continue
    d = f'{work}/{aar[:-4]}'
    with zipfile.ZipFile(f'{target}/aars/{aar}') as z:
        z.extractall(d)
    jars = [f'{d}/classes.jar'] + [f'{d}/libs/{j}' for j in
                                   (sorted(os.listdir(f'{d}/libs')) if os.path.isdir(f'{d}/libs') else [])]
    for jar in jars:
        if jar.endswith('.jar') and os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                names = [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF' and not n.endswith('module-info.class')]
                z.extractall(classes, names)
            if aar.startswith(JETIFY_AARS):
                for n in names:
                    if n.endswith('.class'):
                        jetify(f'{classes}/{n}')
    if aar.startswith(SKIP_RES):
        continue
    if os.path.isdir(f'{d}/res'):
        sanitize(f'{d}/res')
        res_dirs.append(f'{d}/res')
    if os.path.exists(f'{d}/R.txt') and os.path.getsize(f'{d}/R.txt') > 0:   # the library's code reads its R
        pkg = re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml', encoding='utf-8').read()).group(1)
        lib_pkgs.append((pkg, f'{d}/R.txt'))

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
if os.path.isdir('stubs/res'):
    cmd += ['-S', 'stubs/res']
for r in res_dirs:
    cmd += ['-S', r]
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
cmd += ['-I', fw,
        '--custom-package', app_pkg, '--extra-packages', extra,
        '-J', gen, '--output-text-symbols', target, '-F', f'{target}/resources.ap_']
print('aapt: %d resource dirs' % (len(res_dirs) + 1), flush=True)
subprocess.run(cmd, check=True)
shutil.rmtree(f'{target}/aars')   # consumed: copy-dependencies leaves stale versions behind otherwise

# what the Android Gradle plugin does: library R = its R.txt symbols, with the app's ids
final = {}
for line in open(f'{target}/R.txt', encoding='utf-8'):
    jtype, rtype, name, value = line.rstrip('\n').split(' ', 3)
    final[(rtype, name)] = (jtype, value)
by_pkg = {}
for pkg, rtxt in lib_pkgs:                  # two AARs may share a package: merge their symbols
    by_pkg.setdefault(pkg, []).extend(open(rtxt, encoding='utf-8').read().splitlines())
for pkg, lines in by_pkg.items():
    by_type = {}
    for line in dict.fromkeys(lines):
        _, rtype, name, _ = line.split(' ', 3)
        if (rtype, name) in final:
            by_type.setdefault(rtype, []).append((name,) + final[(rtype, name)])
    out = [f'package {pkg};\n\npublic final class R {{']
    for rtype, entries in sorted(by_type.items()):
        out.append(f'  public static final class {rtype} {{')
        for name, jtype, value in entries:
            v = 'new int[] ' + value if jtype == 'int[]' else value
            out.append(f'    public static final {jtype} {name} = {v};')
        out.append('  }')
    out.append('}\n')
    os.makedirs(f'{gen}/{pkg.replace(".", "/")}', exist_ok=True)
    open(f'{gen}/{pkg.replace(".", "/")}/R.java', 'w', encoding='utf-8').write('\n'.join(out))

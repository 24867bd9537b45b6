/*
 * Backs a module's binding lookup with two maps keyed by the layout tag: one maps the tag to its
 * binding factory, the other to its layout id. Subclass constructors fill both maps through add.
 * Data binding then calls getDataBinder for a view's binding and getLayoutId for a tag.
 */
package com.lanvozo.common.base;

import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the data binding compiler generates per module: layout tag "layout/name_0" -> binding.
 * Each module's DataBinderMapperImpl lists its layouts.
 */
public abstract class ModuleBinderMapper extends DataBinderMapper {
    public interface Factory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    private static final String[] BR_NAMES = {"_all", "activity", "fragment"};
    private final Map<String, Factory> factories = new HashMap<>();
    private final Map<String, Integer> layoutIds = new HashMap<>();

    protected void add(int layoutId, String name, Factory factory) {
        factories.put("layout/" + name + "_0", factory);
        layoutIds.put("layout/" + name + "_0", layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        Factory factory = tag == null ? null : factories.get(tag.toString());
        // A binding is made only if the root's tag is known and was registered for the same layout
        // id; an untagged view, an unknown tag or a different id gives null.
        return factory != null && layoutIds.get(tag.toString()) == layoutId ? factory.create(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : layoutIds.get(tag);
        // Returns 0 for a null or unknown tag.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Ids 0 to 2 map to the names in BR_NAMES, matching com.lanvozo.common.BR; any other id
        // gives null.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

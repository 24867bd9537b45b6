/*
 * Guava TypeToken subclass that keeps the List<BannerListBean> generic type available at runtime.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.BannerListBean
import com.google.common.reflect.TypeToken

class BannerListType : TypeToken<List<BannerListBean>>()

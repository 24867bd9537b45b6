/*
 * Guava TypeToken subclass that keeps the List<ChatTextBean> generic type available at runtime.
 */
package com.lanvozo.message.ui

import com.lanvozo.common.bean.ChatTextBean
import com.google.common.reflect.TypeToken

class ChatTextListType : TypeToken<List<ChatTextBean>>()

/*
 * A RecyclerView holder whose whole item view is one ImageView.
 */
package com.lanvozo.common.ui.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class BannerImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

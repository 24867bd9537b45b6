package com.lanvozo.mine.ui.dialog

import android.app.Dialog
import android.content.Context

/** The avatar dialog type the mine page declares (the page uses NewUploadHeadTipDialog). */
class UpdateHeadDialog(context: Context) : Dialog(context)

/*
 * Registers the app's view models and one shared call-billing object with Koin, and starts Koin
 * for the application.
 */
package com.lanvozo.app

import android.app.Application
import com.lanvozo.common.viewModel.CommonViewModel
import com.lanvozo.common.network.RetrofitManager
import com.lanvozo.home.viewModel.HomeViewModel
import com.lanvozo.login.viewModel.LoginViewModel
import com.lanvozo.message.api.MessageApi
import com.lanvozo.message.billing.CallBillingCoordinator
import com.lanvozo.message.viewModel.MessageViewModel
import com.lanvozo.mine.viewModel.MineViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The app's view models, for `by viewModel()`. */
val appModule = module {
    viewModel { LoginViewModel() }
    viewModel { CommonViewModel() }
    viewModel { MessageViewModel() }
    viewModel { HomeViewModel() }
    viewModel { MineViewModel() }
    // single keeps one CallBillingCoordinator for the whole process, built from the application
    // context and the message service from RetrofitManager.
    single { CallBillingCoordinator(androidContext(), RetrofitManager.getService(MessageApi::class.java)) }
}

fun startAppKoin(app: Application) {
    // Stopping first lets startAppKoin run again, because startKoin fails if a Koin context is
    // already started.
    stopKoin()
    startKoin {
        androidContext(app)
        modules(appModule)
    }
}

package br.com.zenteria.h6finance

import android.app.Application
import androidx.work.Configuration
import br.com.zenteria.h6finance.core.AppContainer
import br.com.zenteria.h6finance.notifications.NotificationChannels
import br.com.zenteria.h6finance.notifications.SyncWorker

class H6FinanceApp : Application(), Configuration.Provider {

    /** Injetor manual de dependências. */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        NotificationChannels.create(this)
        container.appLock.install()
        container.appLock.lockOnLaunchIfNeeded()
        SyncWorker.schedule(this)
        // Os alarmes não sobrevivem a um reboot: reagenda a última lista salva, sem rede.
        container.reminders.rescheduleFromStore()
    }

    /** O WorkManager (do [SyncWorker]) inicia sob demanda com esta configuração. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}

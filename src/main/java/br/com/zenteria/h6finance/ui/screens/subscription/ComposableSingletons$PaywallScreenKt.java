package br.com.zenteria.h6finance.ui.screens.subscription;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.rounded.AllInclusiveKt;
import androidx.compose.material.icons.rounded.BarChartKt;
import androidx.compose.material.icons.rounded.DownloadKt;
import androidx.compose.material.icons.rounded.GroupKt;
import androidx.compose.material.icons.rounded.SyncKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class ComposableSingletons$PaywallScreenKt {
    public static final ComposableSingletons$PaywallScreenKt INSTANCE = new ComposableSingletons$PaywallScreenKt();

    // Content of the paywall benefits card
    private static Function3<ColumnScope, Composer, Integer, Unit> _lambda$_2027617991 = (Function3) ComposableLambdaKt.composableLambdaInstance(-2027617991, false, new Function3() {
        public final void invoke(ColumnScope $this$GlassCard, Composer $composer, int $changed) {
            Intrinsics.checkNotNullParameter($this$GlassCard, "$this$GlassCard");
            ComposerKt.sourceInformation($composer, "C192@9510L103,193@9630L100,194@9747L99,195@9863L84,196@9964L103:PaywallScreen.kt#nlxpk3");
            // When nothing relevant changed and the composer allows skipping, the whole group is
            // skipped instead of emitting the benefits again.
            if (($changed & 0x11) == 16 && $composer.getSkipping()) {
                $composer.skipToGroupEnd();
            } else {
                // The trace start and the end below are each guarded by the same check, so they
                // stay paired.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-2027617991, $changed, -1, "br.com.zenteria.h6finance.ui.screens.subscription.ComposableSingletons$PaywallScreenKt.lambda$-2027617991.<anonymous> (PaywallScreen.kt:192)");
                }
                // Benefits show in call order; reordering these calls reorders the card.
                PaywallScreenKt.Benefit(AllInclusiveKt.getAllInclusive(Icons.Rounded.INSTANCE), "Lançamentos ilimitados", "Contas a pagar e a receber sem limite.", $composer, 432);
                PaywallScreenKt.Benefit(GroupKt.getGroup(Icons.Rounded.INSTANCE), "Gestão de Clientes", "Serviços, faturas, baixa FIFO e inadimplência.", $composer, 432);
                PaywallScreenKt.Benefit(BarChartKt.getBarChart(Icons.Rounded.INSTANCE), "Relatórios avançados", "Até 24 meses, categorias e comparativos.", $composer, 432);
                PaywallScreenKt.Benefit(DownloadKt.getDownload(Icons.Rounded.INSTANCE), "Exportação CSV", "Leve seus dados para planilhas.", $composer, 432);
                PaywallScreenKt.Benefit(SyncKt.getSync(Icons.Rounded.INSTANCE), "Vale em todas as plataformas", "Android, iPhone e web com a mesma conta.", $composer, 432);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }
        }

        // The untyped entry point casts its arguments; a non-Number third argument throws
        // ClassCastException.
        @Override
        public Object invoke(Object p1, Object p2, Object p3) {
            invoke((ColumnScope) p1, (Composer) p2, ((Number) p3).intValue());
            return Unit.INSTANCE;
        }
    });

    /**
     * Every caller gets the same lambda instance, built once when the class loads.
     */
    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$_2027617991$app_debug() {
        return _lambda$_2027617991;
    }
}

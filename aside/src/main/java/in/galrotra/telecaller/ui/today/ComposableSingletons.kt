/*
 * Five composable lambdas are each wrapped once by composableLambdaInstance around a singleton
 * INSTANCE object and kept in fields, so callers reuse the same function objects. Each result is
 * cast to a plain function type so it can be invoked directly.
 */
package `in`.galrotra.telecaller.ui.today

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the Today screen, created once and shared across recompositions.
internal object `ComposableSingletons$TodayScreenKt` {
    /**
     * Takes only a Composer and an Int, with no LazyItemScope, so it suits a content slot outside
     * list items.
     */
    internal var lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(182647718, false, `ComposableSingletons$TodayScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * This and the next three take a LazyItemScope first, matching item content inside a lazy
     * list.
     */
    internal var lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-1029738234, false, `ComposableSingletons$TodayScreenKt$2`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    internal var lambda_3: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(14049735, false, `ComposableSingletons$TodayScreenKt$3`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    internal var lambda_4: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1798112752, false, `ComposableSingletons$TodayScreenKt$4`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * These fields are var, so reassigning one changes what later reads of it return.
     */
    internal var lambda_5: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-409278606, false, `ComposableSingletons$TodayScreenKt$5`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
}

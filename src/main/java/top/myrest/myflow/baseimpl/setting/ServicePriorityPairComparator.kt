/*
 * Sorts pairs whose second value is a service priority by that priority's enabled flag.
 */
package top.myrest.myflow.baseimpl.setting

import top.myrest.myflow.config.ConfigProps

// Orders enabled services before disabled ones
class ServicePriorityPairComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        a as Pair<*, ConfigProps.ServicePriority>
        b as Pair<*, ConfigProps.ServicePriority>

        val value1 = if (a.second.enabled) 0 else 1
        val value2 = if (b.second.enabled) 0 else 1

        // Two pairs with the same flag compare equal.
        return compareValues(value1, value2)
    }
}

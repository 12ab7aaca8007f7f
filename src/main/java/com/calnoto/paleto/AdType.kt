/*
 * Selects which ad format the dialog loads on each show.
 */
package com.calnoto.paleto

enum class AdType {
    NATIVE,
    BANNER
}

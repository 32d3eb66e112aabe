/*
 * Lists banner kinds; ordinals follow declaration order, with None at zero.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

enum class BannerType {

    None,

    Business,

    Link,

    Code,

    Call,

    PromoActivate

}

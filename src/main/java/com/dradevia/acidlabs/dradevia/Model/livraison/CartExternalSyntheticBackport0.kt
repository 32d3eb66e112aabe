/*
 * Declares an empty class, visible only within its module, with no members or state.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison

internal class CartExternalSyntheticBackport0 {
}

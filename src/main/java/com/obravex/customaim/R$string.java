/*
 * Empty holder class for string resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$string {
}

/*
 * Empty holder class for XML resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$xml {
}

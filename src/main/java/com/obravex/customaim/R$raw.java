/*
 * Empty holder class for raw resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$raw {
}

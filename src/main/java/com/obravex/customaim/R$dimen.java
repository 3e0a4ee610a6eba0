/*
 * Empty holder class for dimension resources; it declares no members.
 */
package com.obravex.customaim;

public final class R$dimen {
}

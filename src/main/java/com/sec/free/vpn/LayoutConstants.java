/*
 * Holds a single layout constant, NONE, equal to 0.
 */
package com.sec.free.vpn;

public class LayoutConstants {
      public final static int NONE=0;
}

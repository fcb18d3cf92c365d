/*
 * Row type codes for AdAdapter; they must stay 0 and 1 because getViewTypeCount returns 2.
 */
package com.a.a.nativead;

enum ViewType {

    NATIVE(0), CONTENT(1);

    final int code;

    ViewType(int code) {
        this.code = code;
    }
}

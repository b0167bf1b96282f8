package com.sucho.placepicker;

/** Stand-in for the map place picker library's map type (only the value the app passes). */
public enum MapType {
    NORMAL
}

package com.dormelor.citytaxit;

// placeholder for issue 5 (location service): replaced by the ServicioAceptado of its own issue
public class ServicioAceptado {
    public static boolean isActive() { return false; }
}

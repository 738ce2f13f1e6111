package com.privania.visualintuition.sdk.listeners;

/**
 * Hook the host app may set on VIApplication for the camera activity; the SDK only holds it.
 */
public interface VIActivityCallback {
}

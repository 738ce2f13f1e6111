package com.privania.visualintuition.sdk.listeners;

/**
 * Hook the host app may set on VIApplication for sharing; the SDK only holds it.
 */
public interface VIShareCallback {
}

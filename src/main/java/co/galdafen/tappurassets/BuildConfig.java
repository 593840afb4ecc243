package co.galdafen.tappurassets;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}

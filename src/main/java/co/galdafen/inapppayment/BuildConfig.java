package co.galdafen.inapppayment;

public final class BuildConfig {
}

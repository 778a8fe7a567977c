package jp.gr.java_conf.alpha.butterfly_demo;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}

package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's constants. */
public class TTAdConstant {

    public enum RitScenes { CUSTOMIZE_SCENES }
}

package com.velbevo;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * @说明: Glide组件
 */
@GlideModule(glideName = "GlideApp")
public class VgoAppGlideModule extends AppGlideModule {
}

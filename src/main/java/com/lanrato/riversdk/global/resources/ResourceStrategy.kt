package com.lanrato.riversdk.global.resources

/**
 * Base of the resource adaptations a brand can replace: brand (BrandAdapter), language
 * (LanguageAdapter), UI (UIAdapter) and privacy dialog (PrivacyDialogProvider). RouterUtils looks
 * each up by its route path and falls back to the default one.
 */
abstract class ResourceStrategy

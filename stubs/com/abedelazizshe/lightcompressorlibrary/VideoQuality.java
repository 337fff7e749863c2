// Plain stand-in for LightCompressor's VideoQuality (only the quality the SDK asks for).
package com.abedelazizshe.lightcompressorlibrary;

public enum VideoQuality {
    LOW
}

package com.quavatro.ingkee.base.utils;

/**
 * Marker for classes read by reflection (JSON models, track events): their names and fields must
 * survive shrinking.
 */
public interface ProguardKeep {
}

package cn.xiaoneng.base;

/**
 * Marker for the input guide's MVP parts.
 */
public interface BasePresenter {
}

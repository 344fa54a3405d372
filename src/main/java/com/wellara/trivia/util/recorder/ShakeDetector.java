/*
 * Detects device shakes from accelerometer events and notifies a ShakeListener. Each event is
 * marked above or below the threshold by comparing the squared acceleration magnitude. The result
 * is appended to a time-ordered singly linked window whose nodes come from a small pool. When the
 * window spans at least 250 ms and at least three quarters of its samples are above the threshold,
 * it is cleared and the listener fires. start registers with the SensorManager at most once, and
 * stop clears the window and unregisters.
 */
package com.wellara.trivia.util.recorder;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇晃检测器：监听加速度传感器事件，当设备被摇晃时通过 {@link ShakeListener} 回调。
 *
 * <p>滑动窗口的采样节点通过对象池复用。</p>
 */
public class ShakeDetector implements SensorEventListener {

    /**
     * Eviction runs only while at least this many samples are held, so when events are sparse the
     * window can keep three samples older than WINDOW_NS.
     */
    private static final int MIN_SAMPLES = 4;
    /**
     * 500 ms in nanoseconds, the same unit as SensorEvent.timestamp.
     */
    private static final long WINDOW_NS = 500_000_000L;
    /**
     * Minimum time between the oldest and newest sample (250 ms) before a shake can be reported,
     * so a short burst of a few strong samples does not trigger.
     */
    private static final long MIN_SPAN_NS = 250_000_000L;

    /**
     * 摇晃灵敏度阈值（加速度模长，单位 m/s^2）。
     * 数值越低越灵敏。
     */
    private int threshold = 13;

    public interface ShakeListener {
        void onShake();
    }

    private final ShakeListener listener;
    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * 最近一段时间内的加速度采样窗口，节点由对象池复用。
     */
    private final SampleWindow window = new SampleWindow();

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    /** 启动摇晃检测，设备没有加速度传感器时返回 false */
    public boolean start(SensorManager sm) {
        // Calling start again while running returns true without registering a second time.
        if (sensor != null) {
            return true;
        }
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager = sm;
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return sensor != null;
    }

    /** 停止摇晃检测并释放资源 */
    public void stop() {
        if (sensor != null) {
            // The window is emptied so that samples from before a stop cannot combine with samples
            // after the next start.
            window.clear();
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
            sensor = null;
        }
    }

    /**
     * 传感器数值更新回调：记录本次采样是否超过阈值，满足触发条件时回调监听器。
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean above = exceedsThreshold(event);
        long ts = event.timestamp;
        window.add(ts, above);
        if (window.shouldTrigger()) {
            // 触发回调后清空窗口，避免重复触发
            window.clear();
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** 计算三轴加速度平方和并与灵敏度平方比较 */
    private boolean exceedsThreshold(SensorEvent event) {
        float v0 = event.values[0];
        float v1 = event.values[1];
        float v2 = event.values[2];
        // Comparing squares avoids a square root: with threshold 13 the limit is 169. Values (10,
        // 8, 3) give 100+64+9 = 173 and count as above. A device at rest reads about 9.8 from
        // gravity, roughly 96, which stays below.
        double zetaSq = v0 * v0 + v1 * v1 + v2 * v2;
        double zs = threshold;
        return zetaSq > zs * zs;
    }

    /**
     * 滑动窗口采样器：统计最近 WINDOW_NS 内超过阈值的采样占比，
     * 达到要求即触发摇晃回调。
     *
     * <p>实现说明：
     * <ul>
     *   <li>使用对象池复用节点</li>
     *   <li>使用单向链表实现 O(1) 头尾操作</li>
     * </ul>
     */
    static class SampleWindow {
        /** 对象池：复用 SampleNode，避免 GC 抖动 */
        private final SamplePool pool = new SamplePool();

        private SampleNode head;
        private SampleNode tail;
        private int size;
        private int activeCount;

        /** 追加一个采样点，同时淘汰过期条目 */
        void add(long ts, boolean above) {
            // Drops samples older than ts minus 500 ms before appending, so the window covers only
            // the last half second, apart from the MIN_SAMPLES floor.
            evictBefore(ts - WINDOW_NS);

            SampleNode node = pool.obtain();
            node.timestamp = ts;
            node.aboveThreshold = above;
            // A pooled node still holds its old link, so next is reset before it becomes the tail.
            node.next = null;

            if (tail != null) {
                tail.next = node;
            }
            tail = node;
            if (head == null) {
                head = node;
            }
            size++;
            if (above) {
                activeCount++;
            }
        }

        /** 清空窗口，所有节点回收到对象池 */
        void clear() {
            while (head != null) {
                SampleNode node = head;
                head = node.next;
                pool.recycle(node);
            }
            tail = null;
            size = 0;
            activeCount = 0;
        }

        /** 当采样数不少于 MIN_SAMPLES 时，淘汰窗口前端时间戳早于 minTs 的条目 */
        private void evictBefore(long minTs) {
            // Comparing by subtraction keeps the order correct if nanosecond timestamps wrap. A
            // sample timestamped exactly at minTs is kept.
            while (size >= MIN_SAMPLES && head != null && minTs - head.timestamp > 0) {
                SampleNode n = head;
                if (n.aboveThreshold) {
                    activeCount--;
                }
                size--;
                head = n.next;
                // When the list empties, tail is cleared as well, so add and shouldTrigger see an
                // empty window.
                if (head == null) {
                    tail = null;
                }
                pool.recycle(n);
            }
        }

        /** 判断窗口内采样是否满足触发条件：跨度足够 + 超阈值占比 >= 75% */
        boolean shouldTrigger() {
            if (tail == null || head == null) {
                return false;
            }
            long span = tail.timestamp - head.timestamp;
            if (span < MIN_SPAN_NS) {
                return false;
            }
            // (size>>1)+(size>>2) is floor(size/2)+floor(size/4). For size 8 that is 4+2 = 6
            // (75%). For size 5 it is 2+1 = 3, so rounding down needs only 60% there.
            return activeCount >= (size >> 1) + (size >> 2);
        }
    }

    /**
     * 采样节点对象池：复用 SampleNode 对象，减少 GC。
     */
    static class SamplePool {
        private SampleNode head;

        /**
         * The pool is a LIFO stack linked through next. It pops a free node, or allocates a new
         * one when the stack is empty.
         */
        SampleNode obtain() {
            SampleNode n = head;
            if (n == null) {
                return new SampleNode();
            }
            head = n.next;
            return n;
        }

        /**
         * Pushes the node back. Its timestamp and flag are left as they are, because obtain
         * callers overwrite them.
         */
        void recycle(SampleNode n) {
            n.next = head;
            head = n;
        }
    }

    /** 单个加速度采样节点（可复用） */
    static class SampleNode {
        long timestamp;
        boolean aboveThreshold;
        SampleNode next;
    }
}

/*
 * Scans the file once, in the constructor of a lazily created synchronized singleton, and stops at
 * the first Features line that names neon or asimd; later calls only read the cached flag.
 */
package com.quavatro.meelivevideo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU features read once from /proc/cpuinfo.
 */
public class CpuInfo {
    private static final String CPU_INFO_PATH = "/proc/cpuinfo";

    private static CpuInfo s_Inst = null;

    private boolean supportNEON = false;

    public static synchronized CpuInfo getInstance() {
        if (s_Inst == null) {
            s_Inst = new CpuInfo();
        }
        return s_Inst;
    }

    private CpuInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(CPU_INFO_PATH));
            String line;
            // Reads every Features line until one matches, so a later line can still set the flag.
            while ((line = reader.readLine()) != null) {
                // 32 位 ARM 的 Features 行写 neon，64 位 ARM 写 asimd（NEON 在 ARMv8 上的名字）
                if (line.startsWith("Features")) {
                    // Padding with spaces makes the match whole-word: "Features : fp asimd
                    // evtstrm" becomes " fp asimd evtstrm ", which contains " asimd ", while a
                    // word like "xneon" does not match.
                    String features = " " + line.substring(line.indexOf(':') + 1).trim() + " ";
                    if (features.contains(" neon ") || features.contains(" asimd ")) {
                        supportNEON = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable file leaves NEON reported as unsupported.
            supportNEON = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public boolean isSupportNEON() {
        return supportNEON;
    }
}

/*
 * Transcodes a video in the flashback mode by forwarding work to an inner VideoTranscoder built
 * with the same arguments. Each constructor passes identical settings to the superclass and to
 * that inner instance: the numeric form passes 1 as the last argument, and the config form appends
 * "&mode=transcoder_flashback" to the config string. process, stop and setProgressListener choose
 * their target by userSuper, which is never assigned here and stays false, so they reach the inner
 * instance.
 */
package com.quavatro.meelivevideo;

public class FilterFlashBack extends VideoTranscoder {
    private VideoTranscoder mVideoTranscoder;
    private boolean userSuper = false;

    public FilterFlashBack(String inputFile, String outputFile, String watermarkPath, int bitRate, float frameRate, boolean withAudio, boolean lowRes) {
        super(inputFile, outputFile, watermarkPath, bitRate, frameRate, withAudio, lowRes, 1);
        mVideoTranscoder = new VideoTranscoder(inputFile, outputFile, watermarkPath, bitRate, frameRate, withAudio, lowRes, 1);
    }

    public FilterFlashBack(String inputFile, String outputFile, String watermarkPath, String config) {
        super(inputFile, outputFile, watermarkPath, config + "&mode=transcoder_flashback");
        mVideoTranscoder = new VideoTranscoder(inputFile, outputFile, watermarkPath, config + "&mode=transcoder_flashback");
    }

    @Override
    public int process() {
        if(userSuper) return super.process();
        else {
            return mVideoTranscoder.process();
        }
    }

    @Override
    public void stop() {
        if(userSuper) super.stop();
        else {
            mVideoTranscoder.stop();
        }
    }

    @Override
    public void setProgressListener(ProgressListener progressListener){
        if(userSuper) super.setProgressListener(progressListener);
        else {
            mVideoTranscoder.setProgressListener(progressListener);
        }
    }
}

/*
 * Transcodes a video in the x264 mode by forwarding work to an inner VideoTranscoder built with
 * the same arguments. Each constructor passes identical settings to the superclass and to that
 * inner instance: the numeric form passes 2 as the last argument, and the string form appends
 * "&mode=transcoder_x264" to params. process, stop and setProgressListener choose their target by
 * userSuper, which is never assigned here and stays false, so they reach the inner instance.
 */
package com.quavatro.meelivevideo;

public class FilterX264Transcoder extends VideoTranscoder {
    private VideoTranscoder mVideoTranscoder;
    private boolean userSuper = false;

    public FilterX264Transcoder(String inputFile, String outputFile, String watermarkPath, int bitRate, float frameRate, boolean withAudio, boolean lowRes) {
        super(inputFile, outputFile, watermarkPath, bitRate, frameRate, withAudio, lowRes, 2);
        mVideoTranscoder = new VideoTranscoder(inputFile, outputFile, watermarkPath, bitRate, frameRate, withAudio, lowRes, 2);
    }

    public FilterX264Transcoder(String inputFile, String outputFile, String watermarkPath, String params) {
        super(inputFile, outputFile, watermarkPath, params + "&mode=transcoder_x264");
        mVideoTranscoder = new VideoTranscoder(inputFile, outputFile, watermarkPath, params + "&mode=transcoder_x264");
    }

    @Override
    public int process() {
        if(userSuper) return super.process();
        else{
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

package com.norvivia.app.brassheritage.Utils;

/**
 * Settings for Record. The MP3 encoder settings (mode, quality, low-pass filter, bit reservoir,
 * noise filter, bitrate mode, encoding format) are kept as given, but Record writes AAC audio in
 * an MPEG-4 container with the platform MediaRecorder, which has no MP3 encoder; it uses the
 * file path, sampling rate, channel count and bitrate.
 */
public class RecordConfig {
    public static final int BITRATE_VBR = 1;
    public static final int RECORD_MODE_MP3_HIGH = 3;

    private String filePath;
    private int samplingRate = 44100;
    private int channelCount = 1;
    private int bitrate = 128000;
    private int encodingFormat;
    private int encodingBitrateMode;
    private int mode;
    private int mp3QualityLevel;
    private int mp3LowPassFilterCutOffFrequency;
    private boolean removeFilterNoise;
    private boolean enableMp3BitReservoir;

    private RecordConfig() {

    }

    public String getFilePath() {
        return filePath;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getBitrate() {
        return bitrate;
    }

    public static class Builder {
        private final RecordConfig config = new RecordConfig();

        public Builder setFilePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder setSamplingRate(int samplingRate) {
            config.samplingRate = samplingRate;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            config.channelCount = channelCount;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            config.bitrate = bitrate;
            return this;
        }

        public Builder setEncodingFormat(int encodingFormat) {
            config.encodingFormat = encodingFormat;
            return this;
        }

        public Builder setEncodingBitrateMode(int encodingBitrateMode) {
            config.encodingBitrateMode = encodingBitrateMode;
            return this;
        }

        public Builder setMode(int mode) {
            config.mode = mode;
            return this;
        }

        public Builder setMp3QualityLevel(int mp3QualityLevel) {
            config.mp3QualityLevel = mp3QualityLevel;
            return this;
        }

        public Builder setMp3LowPassFilterCutOffFrequency(int frequency) {
            config.mp3LowPassFilterCutOffFrequency = frequency;
            return this;
        }

        public Builder setRemoveFilterNoise(boolean removeFilterNoise) {
            config.removeFilterNoise = removeFilterNoise;
            return this;
        }

        public Builder setEnableMp3BitReservoir(boolean enableMp3BitReservoir) {
            config.enableMp3BitReservoir = enableMp3BitReservoir;
            return this;
        }

        public RecordConfig build() {
            return config;
        }
    }
}

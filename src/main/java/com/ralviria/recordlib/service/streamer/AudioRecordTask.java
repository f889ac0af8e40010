/*
 * Captures microphone PCM on the recorder's audio thread and feeds it to encoding. It opens an
 * AudioRecord with the parameters chosen by selectAudioRecordParams and reads chunks until
 * recordStopped is set. Each chunk may be noise-filtered, reverbed and mixed with frames from
 * bgmDecoder. It is then offered to audioChunkQueue with a time relative to startTimeMillis, and
 * audioEncodeHandler is woken. All state lives in recorder fields, and music samples that overrun
 * a chunk are carried to the next one through mLastMusicBuff and pendingMusicSamples.
 */
package com.ralviria.recordlib.service.streamer;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.ralviria.recordlib.service.util.audio.AudioUtils;
import com.ralviria.recordlib.service.util.audio.FFBgmDecode;
import com.ralviria.recordlib.service.util.audio.OnProgressListener;
import com.ralviria.recordlib.service.util.audio.ReverbUtils;

/**
 * Task of open and audio recording.
 */
class AudioRecordTask implements Runnable {

    final StreamRecorder recorder;

    AudioRecordTask(StreamRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Runs until recordStopped is set. The audioRecordRunning flag keeps a second loop from
     * opening the microphone while one is active.
     */
    @Override
    public void run() {
        try {
            // Cleared before the running check, so a new start request cancels a pending stop even
            // when the existing loop simply carries on.
            recorder.recordStopped = false;
            if (recorder.audioRecordRunning) {
                return;
            }
            recorder.audioRecordRunning = true;
            recorder.audioRecord = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC,
                    recorder.sampleRate,
                    recorder.channelConfig,
                    recorder.audioFormat,
                    recorder.bufferSize);
            short[] buffer;
            int len;
            short[] s;
            // Both failure exits clear audioRecordRunning so a later start or resume can try
            // again.
            if (recorder.audioRecord.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
                Log.e(StreamRecorder.TAG, "init audio record fail");
                recorder.audioRecordRunning = false;
                return;
            }
            recorder.audioRecord.startRecording();
            if (recorder.audioRecord.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
                Log.e(StreamRecorder.TAG, "set callback fail");
                recorder.audioRecordRunning = false;
                return;
            }

            while (true) {
                // Set from other threads by pause and stopAudioRecord. It is volatile, so the loop
                // sees it on its next pass.
                if (recorder.recordStopped) {
                    break;
                }
                // bufferSize is in bytes (eight times the platform minimum), and a quarter of it
                // is taken as a count of shorts. For example, a 28672-byte bufferSize gives reads
                // of 7168 samples. A new array is allocated for each read.
                buffer = new short[recorder.bufferSize / 4];
                try {
                    len = recorder.audioRecord.read(buffer, 0, buffer.length);
                    if (len > 0) {
                        // Until start sets running, reads still happen but are discarded. This
                        // keeps audio from reaching the queue before startTimeMillis and the
                        // encoder exist.
                        if (!recorder.running) {
                            continue;
                        }

                        s = buffer;
                        // The listener may return a different array, which then replaces the
                        // captured one for the rest of the chain.
                        if (recorder.noiseSuppressionListener != null) {
                            s = recorder.noiseSuppressionListener.onFilterNoise(s, len);
                        }

                        // A new bgmPath written by startBgm is noticed here on the next chunk. A
                        // non-empty path restarts mixing at position zero, while setting the same
                        // path again changes nothing.
                        if (!recorder.currentBgm.equals(recorder.bgmPath)) {
                            recorder.currentBgm = recorder.bgmPath;
                            if (!TextUtils.isEmpty(recorder.currentBgm)) {
                                recorder.musicStopped = false;
                                recorder.musicPosition = 0;
                            }
                        }

                        if (recorder.reverbEnabled) {
                            recorder.reverbHandle = ReverbUtils.create(44100);
                            if (recorder.lastReverbLevel != recorder.reverbLevel) {
                                recorder.lastReverbLevel = recorder.reverbLevel;
                            }
                            // Each chunk has a new handle, which starts at its default level.
                            ReverbUtils.setLevel(recorder.reverbHandle, recorder.reverbLevel);
                            // At level 0 the chunk is not passed through the reverb, although a
                            // handle is still created and later deleted.
                            if (recorder.lastReverbLevel > 0) {
                                s = ReverbUtils.process(recorder.reverbHandle, s, len);
                            }
                        }

                        if (!TextUtils.isEmpty(recorder.currentBgm) && !recorder.musicStopped) {
                            // The first request asks for a whole chunk's worth of music samples.
                            // Later requests ask only for the part still missing.
                            FFBgmDecode.BgmAudioFrame ab = recorder.bgmDecoder.getAudioFrame(len);
                            if (ab != null) {
                                short[] musicBuff = new short[len];
                                // Leftover samples from the previous chunk go first, capped at
                                // len. With 300 pending and len 1024, the first 300 music samples
                                // come from mLastMusicBuff.
                                int fill = recorder.pendingMusicSamples > len ? len : recorder.pendingMusicSamples;
                                if (ab.data.length > 0 && fill > 0) {
                                    System.arraycopy(recorder.mLastMusicBuff, 0, musicBuff, 0, fill);
                                }
                                boolean eos = false;
                                while (ab != null) {
                                    // A frame with empty data marks the end of the track.
                                    if (ab.data.length == 0) {
                                        eos = true;
                                        Log.d(StreamRecorder.TAG, "EOS reached");
                                        break;
                                    }
                                    int newFill = fill + ab.count;
                                    // The frame does not fill the chunk yet, so it is appended and
                                    // the decoder is asked for the remainder.
                                    if (newFill < len) {
                                        System.arraycopy(ab.data, 0, musicBuff, fill, ab.count);
                                        fill = newFill;
                                        ab = recorder.bgmDecoder.getAudioFrame(len - fill);
                                    } else if (newFill == len) {
                                        System.arraycopy(ab.data, 0, musicBuff, fill, ab.count);
                                        fill = newFill;
                                        recorder.pendingMusicSamples = 0;
                                        break;
                                    } else {
                                        System.arraycopy(ab.data, 0, musicBuff, fill, len - fill);
                                        recorder.pendingMusicSamples = newFill - len;
                                        // mLastMusicBuff starts at 2048 samples and only grows, so
                                        // a later larger leftover still fits.
                                        if (recorder.pendingMusicSamples > recorder.mLastMusicBuff.length) {
                                            Log.d(StreamRecorder.TAG, "Enlarge mLastMusicBuff to " + recorder.pendingMusicSamples);
                                            recorder.mLastMusicBuff = new short[recorder.pendingMusicSamples];
                                        }
                                        System.arraycopy(ab.data, ab.count - recorder.pendingMusicSamples, recorder.mLastMusicBuff, 0, recorder.pendingMusicSamples);
                                        break;
                                    }
                                }
                                // At end of track the music gathered so far, or else the saved
                                // leftover, is mixed, then onMusicStopped fires. With loopBgm,
                                // state resets so mixing continues on the next pass.
                                if (eos) {
                                    // 取上一帧音乐数据填充buff
                                    if (fill > 0) {
                                        int cur = recorder.pendingMusicSamples > len ? len : recorder.pendingMusicSamples;
                                        System.arraycopy(recorder.mLastMusicBuff, 0, musicBuff, 0, cur);

                                        if (recorder.mixVoice) {
                                            // Music is scaled by bgmVolume/200 and voice by
                                            // voiceVolume/50. At the defaults of 50, music plays
                                            // at 0.25 and voice at 1.0, and voiceVolume 100
                                            // doubles the voice.
                                            s = AudioUtils.mixVoice(musicBuff, s, recorder.bgmVolume / 200f, recorder.voiceVolume / 50f, len);
                                        } else {
                                            // Without mixVoice no music is added to the chunk
                                            // here; only the voice level is applied.
                                            float voiceScale = recorder.voiceVolume / 50f;
                                            for (int i = 0; i < len; i++) {
                                                // The short cast keeps the low 16 bits, so a scaled
                                                // value past 32767 wraps. For example, 20000 at
                                                // voiceVolume 100 becomes 40000 and then -25536.
                                                s[i] = (short) (s[i] * voiceScale);
                                            }
                                        }
                                    }
                                    // Stops further mixing until a new bgmPath or the loop reset
                                    // below.
                                    recorder.musicStopped = true;
                                    OnProgressListener listener = recorder.progressListener;
                                    if (null != listener) {
                                        listener.onMusicStopped();
                                    }
                                    if (recorder.loopBgm) {
                                        recorder.loopBgm = true;
                                        recorder.musicStopped = false;
                                        recorder.musicPosition = 0;
                                        recorder.pendingMusicSamples = 0;
                                        // Same 2048-sample state that stopBgm sets, so the replay
                                        // starts with no carried samples.
                                        recorder.mLastMusicBuff = new short[16 << 7];
                                    }
                                } else {
                                    if (recorder.mixVoice) {
                                        s = AudioUtils.mixVoice(musicBuff, s, recorder.bgmVolume / 200f, recorder.voiceVolume / 50f, len);
                                    } else {
                                        float voiceScale = recorder.voiceVolume / 50f;
                                        for (int i = 0; i < len; i++) {
                                            s[i] = (short) (s[i] * voiceScale);
                                        }
                                    }

                                    // Counted in samples mixed, not in time.
                                    recorder.musicPosition += len;
                                    OnProgressListener listener = recorder.progressListener;
                                    if (null != listener && null != ab) {
                                        // Both the frame's pts and duration are divided by 1000
                                        // before being reported.
                                        listener.onMusicProgress(ab.pts / 1000L, ab.duration / 1000L);
                                    }
                                }
                            }
                        }  // end of bgm
                        // The timestamp is wall-clock time since start, taken after processing.
                        // Because of the running check above, startTimeMillis is already set when
                        // this runs.
                        recorder.audioChunkQueue.offer(s, len, System.currentTimeMillis() - recorder.startTimeMillis);
                        // wake the audio encode thread
                        recorder.audioEncodeHandler.obtainMessage(1).sendToTarget();

                        // The reverb handle is created per chunk, so it is freed per chunk once
                        // the output has been queued.
                        if (recorder.reverbEnabled) {
                            ReverbUtils.delete(recorder.reverbHandle);
                        }
                    } // end of read audio
                } catch (Exception e) {
                    // A failed read or processing step only loses that chunk, and the loop
                    // continues. This includes reading after stopAudioRecord has nulled
                    // audioRecord.
                    Log.e(StreamRecorder.TAG, "------------Audio Record read failed ");
                }
            }
            recorder.audioRecordRunning = false;
        } catch (IllegalStateException e) {
            Log.e(StreamRecorder.TAG, "illegal state", e);
        } catch (Exception e) {
            Log.e(StreamRecorder.TAG, "unknown exception", e);
        }
    }
}

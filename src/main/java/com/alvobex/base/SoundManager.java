/*
 * Plays short sound effects through a SoundPool and remembers the stream ids it started so they
 * can be stopped later. loadSounds replaces any earlier pool, loads each resource in the table and
 * maps its table position to the pool's sound id. playSound looks a position up there and records
 * the returned stream id in a 32-slot history. stopAllStreams, pauseAll and releaseAll stop those
 * streams; releaseAll also frees the pool and the music player.
 */
package com.alvobex.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 声音管理器 
 *
 */

public class SoundManager
{

    private BaseActivity activity;
    /**
     * Keys are table positions, values are SoundPool sound ids; set only by loadSounds, so
     * playSound needs sounds loaded first.
     */
    private Map soundMap;
    private MediaPlayer musicPlayer = null;
    private SoundPool soundPool = null;
    /**
     * Newest stream id sits at index 31; 0 marks an empty slot.
     */
    private int streamIds[] = null;

    public SoundManager(BaseActivity gameactivity, int soundtable[])
    {
    	// The activity must be set before loadSounds, which passes it as the context for loading
    	// each resource.
    	setActivity(gameactivity);
        if(soundtable != null && soundtable.length > 0)
            loadSounds(soundtable);
    }
    
	private void setActivity(BaseActivity gameactivity) {
		activity = gameactivity;
	    // The music stream, so hardware volume keys adjust game audio.
	    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void addStreamId(int streamId)
    {
        // SoundPool.play returns 0 when no stream started, so nothing is recorded.
        if(streamId != 0)
        {
            // Shifting left drops the oldest id at index 0, so only the last 32 streams can be
            // stopped.
            shiftStreamIds();
            streamIds[31] = streamId;
        }
    }

    private void stopMusic()
    {
        if(musicPlayer != null)
        {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    private void shiftStreamIds()
    {
        for(int i = 0; i < streamIds.length - 1; i++)
            streamIds[i] = streamIds[i + 1];

    }

    private void releaseSoundPool()
    {
        if(soundPool != null)
        {
            // Streams are stopped while streamIds is still set; it is cleared just after.
            stopAllStreams();
            soundPool.release();
            soundPool = null;
        }
        soundMap = null;
        streamIds = null;
    }

    public void pause()
    {
        stopMusic();
    }

    public void playSound(int index)
    {
        if(activity.isSoundEnabled())
        {
            Integer soundId = (Integer)soundMap.get(Integer.valueOf(index));
            if(soundId != null)
                addStreamId(soundPool.play(soundId.intValue(), 1.0F, 1.0F, 1, 0, 1.0F));
        }
    }

    public void loadSounds(int soundTable[])
    {
        releaseSoundPool();
        streamIds = new int[32];
        // The pool allows as many simultaneous streams as there are sounds in the table.
        soundPool = new SoundPool(soundTable.length, AudioManager.STREAM_MUSIC, 0);
        soundMap = new HashMap();
        for(int j = 0; j < soundTable.length; j++)
            soundMap.put(Integer.valueOf(j), Integer.valueOf(soundPool.load(activity, soundTable[j], 1)));

    }

    public void stopAllStreams()
    {
        // Without loaded sounds, or after releaseAll, there is no stream to stop.
        if(streamIds == null)
            return;
        for(int i = 0; i < streamIds.length; i++)
            if(streamIds[i] != 0)
            {
                soundPool.stop(streamIds[i]);
                streamIds[i] = 0;
            }

    }

    public void pauseAll()
    {
        pause();
        stopAllStreams();
    }

    public void releaseAll()
    {
        stopMusic();
        releaseSoundPool();
    }
}

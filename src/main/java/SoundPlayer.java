/*
 * Loads WAV and MIDI resources into memory and plays one clip at a time through a single MMAPI
 * Player, with all state static. Both kinds share one array: WAV clips fill slots from 0, and MIDI
 * clips are stored from a caller-given offset. Because playMidi looks up index plus wavCount, the
 * offset passed to loadMidis must equal the WAV count. The constructor must run first, since it
 * sets the MIDlet used for loading. Every public method first compares a guard field with an entry
 * of SplashCanvas.keys and returns without effect on a mismatch, so the methods act only once that
 * entry holds the guard's value.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer
{
    private static MIDlet midlet;
    private static boolean musicEnabled;
    private static boolean sfxEnabled;
    private static String wavMimeType;
    private static Player player;
    /**
     * Sized by whichever load call runs first; the later call reuses the array, so it must already
     * be large enough for both kinds.
     */
    private static byte[][] clips;
    /**
     * Number of WAV slots counted from 0; playMidi and startPlayer also treat it as the first MIDI
     * slot.
     */
    private static int wavCount;
    private static int midiCount;

    // expected values of the decoded SplashCanvas.keys entries 18 and 19
    public static int guard18 = 36138;
    public static int guard19 = 8356;

    /**
     * Sets only static state: it replaces the MIDlet, re-enables both kinds and resets both counts
     * to 0, so clips that were already loaded cannot be played until they are loaded again.
     */
    public SoundPlayer(MIDlet midlet)
    {
        SoundPlayer.midlet = midlet;

        wavCount = 0;
        midiCount = 0;

        sfxEnabled = true;
        musicEnabled = true;

        wavMimeType = "audio/x-wav";
    }

    /**
     * Only affects later starts; a clip that is already playing keeps going.
     */
    public static void setMusicEnabled(boolean enabled)
    {
        if (guard19 !=
            SplashCanvas.keys[19])
        {
            return;
        }

        musicEnabled = enabled;
    }

    public static void setSfxEnabled(boolean enabled)
    {
        if (guard19 !=
            SplashCanvas.keys[19])
        {
            return;
        }

        sfxEnabled = enabled;
    }

    public static void loadMidis(String[] names,
                                 int count, int offset)
    {
        if (guard19 !=
            SplashCanvas.keys[19])
        {
            return;
        }

        try
        {
            try
            {
                int i;
                if (clips == null)
                {
                    // The array gets count + offset slots; for example 5 MIDIs at offset 3 give 8
                    // slots, with the MIDIs in slots 3 to 7.
                    clips = new byte[count + offset][];
                }
                for (i = 0; i < count; i++)
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    // Builds "/name.mid"; openResource then tries the name without the slash
                    // first.
                    String path =
                        new StringBuffer().append("/")
                        .append(names[i]).append(".mid")
                            .toString();

                    InputStream is = ( (BLIC2007) midlet).openResource(path);

                    // openResource returns a ByteArrayInputStream, whose available() is the exact
                    // number of bytes left, so this loop copies the whole resource.
                    while (is.available() > 0)
                    {
                        buffer.write(is.read());
                    }
                    is.close();

                    clips[i + offset] = buffer.toByteArray();
                    buffer.close();
                }
            }
            catch (Exception exception)
            {
                // Any failure, such as a missing file, leaves midiCount at 0 so no MIDI plays,
                // although clips already read stay in the array.
                count = 0;
            }
        }
        catch (Exception exception)
        {
        }

        midiCount = count;
    }

    public static void loadWavs(String[] names,
                                int count, int midiSlots)
    {
        if (guard19 !=
            SplashCanvas.keys[19])
        {
            return;
        }

        try
        {
            try
            {
                int i;
                if (clips == null)
                    clips = new byte[midiSlots + count][];
                for (i = 0; i < count; i++)
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    String path =
                        new StringBuffer().append("/")
                            .append(names[i]).append(".wav")
                            .toString();
                    InputStream is = ( (BLIC2007) midlet).openResource(path);

                    while (is.available() > 0)
                    {
                        buffer.write(is.read());
                    }
                    is.close();
                    // WAV clips always start at slot 0; midiSlots only affects the size of the
                    // array.
                    clips[i] = buffer.toByteArray();
                    buffer.close();
                }
            }
            catch (Exception exception)
            {
            }
            // Set even when loading failed partway, so some slots may be null; startPlayer skips
            // null slots.
            wavCount = count;
        }
        catch (Exception exception)
        {
        }
    }

    public static boolean hasMidis()
    {
        if (guard18 != SplashCanvas.keys[18])
        {
            return false;
        }

        if (midiCount > 0)
            return true;
        else
            return false;
    }

    public static void playWav(int index, boolean loop)
    {
        if (guard18 != SplashCanvas.keys[18])
        {
            return;
        }

        // Out-of-range indices are ignored without any error.
        if (index < 0 || index >= wavCount)
            return;
        startPlayer(index, loop);
    }

    public static void playMidi(int index, boolean loop)
    {
        if (guard19 !=
            SplashCanvas.keys[19])
        {
            return;
        }

        if (index < 0 || index >= midiCount)
            return;
        // Shifts the index into the MIDI region; for example MIDI 1 with 4 WAVs plays slot 5.
        startPlayer(index + wavCount, loop);
    }

    public static void stop()
    {
        if (guard18 != SplashCanvas.keys[18])
        {
            return;
        }

        // With no player, player.stop throws a NullPointerException that is caught here, so
        // calling stop while nothing plays has no effect.
        try
        {
            player.stop();
            player.close();
            player = null;
        }
        catch (Exception exception)
        {
        }
    }

    private static void stopPlayer()
    {
        if (guard18 != SplashCanvas.keys[18])
        {
            return;
        }

        try
        {
            player.stop();
            player.close();
            player = null;
        }
        catch (Exception exception)
        {
        }
    }

    private static void startPlayer(int index, boolean loop)
    {
        if (guard18 != SplashCanvas.keys[18])
        {
            return;
        }

        // Slots below wavCount are effects and need sfxEnabled; slots at or above it are music and
        // need musicEnabled.
        if ( (index >= wavCount && !musicEnabled) ||
            ( (index < wavCount) && !sfxEnabled))
            return;
        // Any failure to create or start the player is swallowed, so a clip that cannot play just
        // stays silent.
        try
        {
            if (clips[index] != null)
            {
                // Only one player exists at a time: the previous one is stopped and closed before
                // the next is created.
                stopPlayer();
                if (index < wavCount)
                    player = Manager.createPlayer
                        (new ByteArrayInputStream(clips[index]),
                         wavMimeType);
                else
                    player = Manager.createPlayer
                        (new ByteArrayInputStream(clips[index]),
                         "audio/midi");
                player.prefetch();
                player.realize();
                // A loop count of -1 repeats until stopped; 1 plays once.
                if (loop)
                    player.setLoopCount( -1);
                else
                    player.setLoopCount(1);
                player.start();
            }
        }
        catch (Exception exception)
        {
        }
    }
}

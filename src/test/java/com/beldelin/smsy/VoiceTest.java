/*
 * Robolectric tests for the activity's voice calls: recording to PCM, recognition, PCM playback,
 * AAC encoding and AAC playback. Robolectric's audio shadows supply the microphone, filling each
 * read with one byte value, 45 on the first read and one higher on each read after that, and keep
 * everything given in heard. Every AudioTrack write is copied into played. Comparing heard with
 * files and with played shows whether any chunk was lost or reordered.
 */
package com.beldelin.smsy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainActivity activity;
	/** Every chunk the microphone gave, in order: bytes 45, then 46, 47, ... */
	private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
	private int reads;
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Registered on a static list, so stop removes it after each test; otherwise later tests would
	 * still write into this instance's buffer.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);

	@Before
	public void start() {
		// Set before the activity is built, so every AudioRecord it makes reads from this source.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = offset; i < offset + size; i++) {
					// With reads counting from 0, every byte of chunk k is 45 + k, so the chunks
					// can be told apart; for example, the third chunk is all 47.
					data[i] = (byte) (45 + reads);
				}
				reads++;
				heard.write(data, offset, size);
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener(speaker);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	/** Records three chunks and gives the recorder, to check that the take's end releases it. */
	private AudioRecord record(String id, boolean toFile) throws Exception {
		// RecorderStart must return 0, and each of the three updates must return true.
		assertEquals(0, activity.RecorderStart(id, 10, toFile));
		for (int i = 0; i < 3; i++) {
			assertTrue(activity.RecorderUpdate());
		}
		// mRecord is a static field of Xunfei, read by reflection so the recorder's state can be
		// checked after the take ends.
		Field recorder = Xunfei.class.getDeclaredField("mRecord");
		recorder.setAccessible(true);
		return (AudioRecord) recorder.get(null);
	}

	private File voiceFile(String name) {
		return new File(activity.getExternalCacheDir(), "voicedata/" + name);
	}

	@Test
	public void recordSavesEveryChunkInOrderAndGivesVolume() throws Exception {
		AudioRecord mic = record("v1", true);
		// For these constant-byte chunks, the volume is expected to be 2.
		assertEquals(2, activity.getRecordVolume());
		activity.RecorderStop();
		// Stop must release the recorder, which leaves it uninitialized.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());
		// The file must hold exactly what the microphone gave, chunk for chunk.
		assertArrayEquals(heard.toByteArray(), Files.readAllBytes(voiceFile("v1.pcm").toPath()));
	}

	@Test
	public void stoppedTakeIsRecognized() throws Exception {
		record("v1", true);
		activity.RecorderStop();
		assertTrue(activity.isRecognizeFinished());
		assertTrue(activity.isAllRecognized());
		// The expected text is the take's size in bytes written as a decimal number.
		assertEquals(String.valueOf(heard.size()), activity.getIatResultAll());

		// A missing take makes pcm2Txt return -1. Recognition then counts as finished but not as
		// all recognized.
		assertEquals(-1, activity.pcm2Txt("nothing"));
		assertTrue(activity.isRecognizeFinished());
		assertFalse(activity.isAllRecognized());

		// A take recorded without a file is not all recognized after stop either.
		record("v2", false);
		activity.RecorderStop();
		assertFalse(activity.isAllRecognized());
	}

	@Test
	public void cancelAndResetReleaseTheRecorderWithNoResult() throws Exception {
		// Each ending is tried on a fresh take. After either one, the recorder is released, a
		// further update reads nothing and there is no result.
		for (Runnable end : new Runnable[] {activity::RecorderCancel, activity::resetAudio}) {
			AudioRecord mic = record("v1", true);
			end.run();
			assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());
			int readsBefore = reads;
			activity.RecorderUpdate();
			assertEquals(readsBefore, reads);
			assertFalse(activity.isRecognizeFinished());
			assertEquals("", activity.getIatResultAll());
		}
	}

	@Test
	public void initXunFeiMovesFoldersLogAndTakes() throws Exception {
		File dir = folder.getRoot();
		// initXunFei must make voicedata under the new folder, write the log there at once and
		// save the next take there.
		activity.initXunFei(dir.getPath());
		assertTrue(new File(dir, "voicedata").isDirectory());
		assertTrue(new File(dir, "logs/xunfeivoice.log").length() > 0);
		record("v1", true);
		activity.RecorderStop();
		assertEquals(heard.size(), new File(dir, "voicedata/v1.pcm").length());
	}

	@Test
	public void playPcmWritesTheTakeToTheAudioTrack() throws Exception {
		record("v1", true);
		activity.RecorderStop();
		// 0 means the take was found. get waits for the playback task to finish writing before
		// played is compared.
		assertEquals(0, activity.playAudioDataFile("v1", false));
		activity.m_xunfei.player.get();
		assertArrayEquals(heard.toByteArray(), played.toByteArray());
		// A missing take gives -1 when played as PCM.
		assertEquals(-1, activity.playAudioDataFile("nothing", false));
	}

	@Test
	public void pcm2AacMakesAdtsFileThatPlays() throws Exception {
		record("v1", true);
		activity.RecorderStop();
		assertEquals(0, activity.pcm2AAC("v1"));
		byte[] aac = Files.readAllBytes(voiceFile("v1.aac").toPath());
		// The ADTS header must start with twelve sync bits 0xFFF. Its 4-bit sampling index is 8,
		// which ADTS defines as 16000 Hz, and its 3-bit channel configuration is 1, one channel.
		assertEquals(0xFFF, ((aac[0] & 0xFF) << 4) | ((aac[1] & 0xF0) >> 4));
		assertEquals(8, (aac[2] >> 2) & 0xF);
		assertEquals(1, ((aac[2] & 1) << 2) | ((aac[3] >> 6) & 3));
		// Encoding a missing take gives -10.
		assertEquals(-10, activity.pcm2AAC("nothing"));
		assertEquals("aac", activity.getAudioPostFix());

		// Data sources are matched by their exact string, so the double slash is part of the path.
		// v1.aac is given media info so it can play, and nothing.aac throws when it is set as a
		// source.
		String dir = activity.getExternalCacheDir().getPath() + "/voicedata//";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "v1.aac"), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.addException(DataSource.toDataSource(dir + "nothing.aac"), new IOException("no file"));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Players are collected in creation order: 0 for playAudioDataFile v1, 1 for playAAC and 2
		// for the failing call.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		assertEquals(0, activity.playAudioDataFile("v1", true));
		activity.playAAC("v1");
		// A source that throws gives -30, and that player must already be released.
		assertEquals(-30, activity.playAudioDataFile("nothing", true));
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Advancing the main looper two seconds lets both playing files finish and their players
		// be released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}
}

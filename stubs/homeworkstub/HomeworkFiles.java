/*
 * Part of the stand-in for the school homework service (see HomeworkService): the images, audio
 * and update package that it makes at start, so that no binary file is committed.
 */
package homeworkstub;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The files the stub makes at start instead of committed binaries: question and answer images,
 * audio clips and the update package.
 */
final class HomeworkFiles {

	/** A JPEG: a rectangle coloured after the id, with the label and the id written on it. */
	static byte[] jpeg(String strId, String strLabel) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage oImage = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
		Graphics2D oGraphics = oImage.createGraphics();
		oGraphics.setColor(Color.getHSBColor((strId.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
		oGraphics.fillRect(0, 0, 480, 270);
		oGraphics.setColor(Color.DARK_GRAY);
		oGraphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 96));
		oGraphics.drawString(strLabel, 40, 150);
		oGraphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
		oGraphics.drawString(strId, 40, 230);
		oGraphics.dispose();
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		ImageIO.write(oImage, "jpg", oOut);
		return oOut.toByteArray();
	}

	/** A WAV of one second: 16-bit mono PCM at 8 kHz, a tone whose pitch follows the id. */
	static byte[] wav(String strId) throws IOException {
		int nRate = 8000;
		double dFrequency = 330 + (strId.hashCode() & 7) * 55;
		byte[] arrPcm = new byte[nRate * 2];
		for (int i = 0; i < nRate; i++) {
			short nSample = (short) (Math.sin(2 * Math.PI * dFrequency * i / nRate) * 8000);
			arrPcm[2 * i] = (byte) nSample;
			arrPcm[2 * i + 1] = (byte) (nSample >> 8);
		}
		AudioFormat oFormat = new AudioFormat(nRate, 16, 1, true, false);
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(arrPcm), oFormat, nRate), AudioFileFormat.Type.WAVE, oOut);
		return oOut.toByteArray();
	}

	/**
	 * The update package: a zip with one text entry. It is not an APK signed as the app (the stub
	 * cannot sign as the app), so the app's signature check must refuse it.
	 */
	static byte[] updatePackage(String strVersion) throws IOException {
		String strText = "package: com.jalvodor.homework.teacher\nversionName: " + strVersion
				+ "\nsigned: no (made by the homework stub)\n";
		ByteArrayOutputStream oOut = new ByteArrayOutputStream();
		try (ZipOutputStream oZip = new ZipOutputStream(oOut)) {
			oZip.putNextEntry(new ZipEntry("MANIFEST.txt"));
			oZip.write(strText.getBytes(StandardCharsets.UTF_8));
		}
		return oOut.toByteArray();
	}
}

package ep.odyssey;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the native PDF library (a renderer that can't be had here): it reads the page
 * count and the page sizes from the layout file and draws each page as a plain white
 * sheet with a grey frame.
 */
public class PdfDocument {
    private final JSONArray pages;

    public PdfDocument(File layout) throws IOException {
        try {
            pages = new JSONObject(new String(Files.readAllBytes(layout.toPath()), StandardCharsets.UTF_8)).getJSONArray("pages");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The stand-in reads every downloaded issue. */
    public static boolean isPDFSupported() {
        return true;
    }

    public int getPageCount() {
        return pages.length();
    }

    public int getPageWidth(int page) {
        return pages.optJSONObject(page - 1).optInt("width");
    }

    public int getPageHeight(int page) {
        return pages.optJSONObject(page - 1).optInt("height");
    }

    /** Draws the page to fill the bitmap. */
    public void drawPage(int page, Bitmap target) {
        Canvas canvas = new Canvas(target);
        canvas.drawColor(Color.WHITE);
        Paint frame = new Paint();
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.GRAY);
        canvas.drawRect(0, 0, target.getWidth() - 1, target.getHeight() - 1, frame);
    }
}

/*
 * Replaces PdfDocument under Robolectric with a pure-Java writer. startPage builds each page
 * around a real Canvas over a bitmap of the page's size and keeps it in pages. writeTo later reads
 * back what the canvas shadow recorded from each drawText call. Object numbering is fixed: 1 is
 * the catalog, 2 the page tree, and page i takes 3+2i with its content stream at 4+2i. Pages are
 * never removed, so every writeTo emits every page started so far.
 */
package com.renravex.questionizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric has no PDF writer: PdfDocument's natives are missing in both its graphics modes, so a
 * new document is already "closed". Here each page is a canvas, and the text drawn on it is written
 * into a plain PDF, one text object per drawText.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    /**
     * Pages in start order; the index i of a page fixes its object numbers in writeTo.
     */
    private final List<PdfDocument.Page> pages = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws ReflectiveOperationException {
        // Page has no public constructor, so it is built through reflection with the canvas and
        // info it needs.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        // The bitmap matches the page size; ShadowCanvas records text drawn on this canvas for
        // writeTo to read.
        pages.add(page.newInstance(new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)), info));
        return pages.get(pages.size() - 1);
    }

    /**
     * Nothing needs closing; the page keeps its canvas, which writeTo reads later.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        // Two pages, for example, give "3 0 R 5 0 R ".
        for (int i = 0; i < pages.size(); i++) kids.append(3 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int i = 0; i < pages.size(); i++) {
            PdfDocument.PageInfo info = pages.get(i).getInfo();
            ShadowCanvas canvas = Shadow.extract(pages.get(i).getCanvas());
            StringBuilder text = new StringBuilder();
            for (int t = 0; t < canvas.getTextHistoryCount(); t++) {
                ShadowCanvas.TextHistoryEvent drawn = canvas.getDrawnTextEvent(t);
                // PDF y grows up from the bottom, so y is flipped: text drawn at y 100 on an
                // 842-high page lands at 742. Backslashes are escaped first so the ones added for
                // parentheses are not doubled.
                text.append(String.format(Locale.ROOT, "BT /F1 %.0f Tf %.0f %.0f Td (%s) Tj ET\n", drawn.paint.getTextSize(), drawn.x,
                        info.getPageHeight() - drawn.y, drawn.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
            }
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + info.getPageHeight()
                    + "] /Resources << /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> /Contents " + (4 + 2 * i) + " 0 R >>");
            // The length counts ISO-8859-1 bytes, the same charset the final write uses, so it
            // matches the stream's bytes.
            objects.add("<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "endstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Entry 0 is the free-list head, hence one more entry than there are objects.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object is appended, so it points at that object's "n
            // 0 obj" line; each entry is 20 bytes, including its space and newline.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // Byte offset of the xref section, written after startxref.
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}

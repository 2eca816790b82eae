/*
 * Renders an exam's per-student attempt report into an A4 PDF and passes it to the system share
 * sheet. writePDF draws a title and then, for each student, a correo line, an attempts line and
 * one grade line per attempt, moving a y cursor down 20 units per line. Before each line,
 * checkPage tests whether the cursor has passed the bottom limit; if it has, checkPage numbers and
 * finishes the current page and starts a new one with the same title. The current page and the
 * page number are fields shared by both methods, so checkPage must only run while a page is
 * started. After the last page is finished, the document is written to a file and shared through a
 * FileProvider URI.
 */
package com.renravex.questionizer.objetos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TemplatePDF {
    private Context context;
    private PdfDocument.Page page;
    /**
     * Number of the page being drawn. checkPage increments it each time it starts a page, and it
     * is printed at the bottom right of each page.
     */
    private int pageNumero = 1;

    public TemplatePDF(Context context) {
        this.context = context;
    }

    public void writePDF(Examen examen, ArrayList<Student> students) {
        // A4 with no margins. 595 by 842 is A4 in PostScript points (1/72 inch), the same size
        // each PageInfo below uses.
        PrintAttributes printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                setResolution(new PrintAttributes.Resolution("zooey", "print", 595, 842)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        PdfDocument myPdfDocument = new PrintedPdfDocument(context, printAttrs);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pageNumero).create();
        page = myPdfDocument.startPage(pageInfo);
        Paint paint = new Paint();
        if (page != null) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.create("Arial Unicode MS", Typeface.BOLD));
            // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so the text is 16
            // units on every display density.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, context.getResources().getDisplayMetrics()));
            paint.setStrokeWidth(1);
            String myString = "Questionizer - " + examen.getShowName();
            paint.setTextAlign(Paint.Align.CENTER);
            // An x of 297 is about half of 595, so with CENTER alignment the title sits in the
            // middle of the page on baseline 80.
            page.getCanvas().drawText(myString, 297, 80, paint);


            paint.setTextAlign(Paint.Align.LEFT);
            // Baseline of the next line. 120 leaves room under the title, and checkPage resets y
            // to the same value on each new page.
            int y = 120;
            for (Student student : students) {
                // The font is set again for every student because the attempt lines below switch
                // it to 12 normal.
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, context.getResources().getDisplayMetrics()));
                paint.setTypeface(Typeface.create("Arial Unicode MS", Typeface.BOLD));
                // tipo 1 makes checkPage restore 14 bold after it draws the new page's 16-unit
                // title.
                y = checkPage(y, myPdfDocument, paint, examen, 1);
                page.getCanvas().drawText(student.getCorreo(), 60, y, paint);
                // For example, a correo drawn at 760 moves the attempts line to 780. That reaches
                // the limit, so the line goes to a new page at 120.
                y = checkPage((y + 20), myPdfDocument, paint, examen, 1);
                page.getCanvas().drawText(Questionizer.app.getString(R.string.attempts) + " " + student.getIntentos(), 70, y, paint);
                for (Intento intento : student.getLista()) {
                    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 12, context.getResources().getDisplayMetrics()));
                    paint.setTypeface(Typeface.create("Arial Unicode MS", Typeface.NORMAL));
                    // tipo 2 restores 12 normal for attempt lines on a new page.
                    y = checkPage((y + 20), myPdfDocument, paint, examen, 2);
                    page.getCanvas().drawText(intento.getIntento() + ". " + Questionizer.app.getString(R.string.grade) + " " + intento.getNota(), 80, y, paint);
                }
                // Advances the cursor for the next student's correo line, whose checkPage call
                // adds no step of its own.
                y = y + 20;
            }
            paint.setTextAlign(Paint.Align.RIGHT);
            // Numbers the last page. checkPage numbers every earlier page as it finishes it.
            page.getCanvas().drawText(pageNumero + "", 540, 785, paint);
            myPdfDocument.finishPage(page);
        }

        try {

            // The file is named after the exam and written to the app's external files directory.
            // FileOutputStream replaces an existing file of the same name.
            File file = new File(context.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),
                    examen.getShowName()+".pdf");
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws and nothing is written or shared.
            Uri editUri = FileProvider.getUriForFile(Manager.getManager().getMainActivity(), "com.renravex.questionizer.provider",
                    file);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            myPdfDocument.writeTo(fileOutputStream);
            myPdfDocument.close();
            fileOutputStream.close();

            // Sharing happens only if every step above succeeded. Any exception skips the rest of
            // this block.
            shareDocument(editUri,examen);
        } catch (Exception e) {
        }
    }

    /**
     * Returns yy unchanged while it is below 780, which keeps text above the page-number baseline
     * at 785. At or past 780 it stamps and finishes the page, starts page pageNumero+1 with the
     * title, and returns 120. tipo selects the font to restore: 0 is 16 bold, 1 is 14 bold,
     * anything else is 12 normal.
     */
    private int checkPage(int yy, PdfDocument myPdfDocument, Paint paint, Examen examen, int tipo) {
        if (yy >= 780) {
            // The page number is drawn in whatever size and typeface the paint had for the line
            // that overflowed.
            paint.setTextAlign(Paint.Align.RIGHT);
            page.getCanvas().drawText(pageNumero + "", 540, 785, paint);
            myPdfDocument.finishPage(page);
            pageNumero++;
            yy = 120;
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pageNumero).create();
            page = myPdfDocument.startPage(pageInfo);

            paint.setTypeface(Typeface.create("Arial Unicode MS", Typeface.BOLD));
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, context.getResources().getDisplayMetrics()));
            String myString = "Questionizer - " + examen.getShowName();
            paint.setTextAlign(Paint.Align.CENTER);
            page.getCanvas().drawText(myString, 297, 80, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            if(tipo == 0){
                paint.setTypeface(Typeface.create("Arial Unicode MS", Typeface.BOLD));
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, context.getResources().getDisplayMetrics()));
            }else if(tipo == 1){
                paint.setTypeface(Typeface.create("Arial Unicode MS", Typeface.BOLD));
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 14, context.getResources().getDisplayMetrics()));
            }else{
                paint.setTypeface(Typeface.create("Arial Unicode MS", Typeface.NORMAL));
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 12, context.getResources().getDisplayMetrics()));

            }
        }
        return yy;
    }

    /**
     * Sends the PDF URI as EXTRA_STREAM through ACTION_SEND. context is cast to AppCompatActivity,
     * so the constructor must receive an activity or this throws ClassCastException.
     */
    private void shareDocument(Uri uri, Examen examen) {
        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
        intentShareFile.setType("application/pdf");
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT,
                "PDF " + examen.getShowName());
        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);

        ((AppCompatActivity) context).startActivity(intentShareFile);
    }
}

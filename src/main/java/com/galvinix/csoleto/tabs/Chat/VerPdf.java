/*
 * onCreate takes the two extras, sets the title, and looks for the file with a lowercase extension
 * and then an uppercase one. MostrarPdf renders pages one at a time at screen width and stacks
 * them in layoutPaginas. MostrarMensaje reports both a missing file and a render failure inside
 * the page area and as a toast, so the screen never stays blank without a reason.
 */
package com.galvinix.csoleto.tabs.Chat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvinix.csoleto.tabs.R;

import java.io.File;

/**
 * Shows a PDF of Exportados: extra "CodigoAlumno" is its name without extension (the reports save
 * it as .pdf, the payslip download as .PDF) and "Titulo" the title above the pages. Each page is
 * drawn with PdfRenderer into an ImageView of the vertical scroll.
 */
public class VerPdf extends AppCompatActivity {

    TextView tvTitulo;
    LinearLayout layoutPaginas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_pdf);

        tvTitulo = (TextView) findViewById(R.id.tvTituloPdf);
        // layoutPaginas must be found before any MostrarMensaje call, because messages are added
        // to it.
        layoutPaginas = (LinearLayout) findViewById(R.id.layoutPaginasPdf);

        String codigo = getIntent().getStringExtra("CodigoAlumno");
        String titulo = getIntent().getStringExtra("Titulo");
        tvTitulo.setText(titulo == null ? "" : titulo);
        setTitle(titulo == null ? "" : titulo);

        // A null codigo produces a path ending in "null". That is why the check below tests codigo
        // itself and not only whether the file exists.
        String ruta = Environment.getExternalStorageDirectory() + "/Exportados/" + codigo;
        File archivo = new File(ruta + ".pdf");
        // If neither name exists, archivo ends as the .PDF file and fails the check below.
        if (!archivo.exists()) {
            archivo = new File(ruta + ".PDF");
        }

        if (codigo == null || !archivo.exists()) {
            // The message always names the .pdf form, even when the .PDF form was also tried.
            MostrarMensaje("Archivo no fue encontrado : " + codigo + ".pdf");
            return;
        }
        MostrarPdf(archivo);
    }

    private void MostrarPdf(File archivo) {
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(archivo, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            int ancho = getResources().getDisplayMetrics().widthPixels;

            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page pagina = renderer.openPage(i);
                // If the display reports no width, the page's own width in points is used instead.
                int anchoPagina = ancho > 0 ? ancho : pagina.getWidth();
                // The page's aspect ratio is kept. For example, a 612x792 page at width 1080 gets
                // height 792*1080/612 = 1397. The long product cannot overflow, and both max(1,
                // ...) guards avoid a division by zero and a zero-height bitmap, which
                // createBitmap rejects.
                int altoPagina = Math.max(1, (int) ((long) pagina.getHeight() * anchoPagina / Math.max(1, pagina.getWidth())));
                Bitmap bitmap = Bitmap.createBitmap(anchoPagina, altoPagina, Bitmap.Config.ARGB_8888);
                // The page is drawn on a transparent bitmap: white paper first.
                bitmap.eraseColor(Color.WHITE);
                pagina.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next is opened.
                pagina.close();

                ImageView imagen = new ImageView(this);
                imagen.setAdjustViewBounds(true);
                imagen.setImageBitmap(bitmap);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in pixels, so this gap does not scale with screen
                // density.
                lp.bottomMargin = 8;
                imagen.setLayoutParams(lp);
                layoutPaginas.addView(imagen);
            }
            // The bitmaps already belong to the ImageViews, so the renderer and descriptor are
            // released once all pages are added.
            renderer.close();
            descriptor.close();
        } catch (Exception | LinkageError e) {
            // E.g. a damaged file, or a host without the native PDF library.
            MostrarMensaje("No se pudo mostrar el PDF : " + e.toString());
        }
    }

    private void MostrarMensaje(String mensaje) {
        TextView aviso = new TextView(this);
        aviso.setText(mensaje);
        aviso.setPadding(16, 16, 16, 16);
        layoutPaginas.addView(aviso);
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }
}

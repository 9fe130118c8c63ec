/*
 * Binds each claseGrupo in the list to a list-item view, showing its message count, group number
 * with admin name, and group name. It also looks for a JPEG logo in the external-storage folder
 * "Exportados", named after the group number and name. A logo that is found is scaled to 60x60
 * with resizeImage and then clipped to a rounded shape with getRoundedCornerBitmap, in that order.
 * When the file is missing or cannot be decoded, the ic_clientes drawable is shown instead.
 */
package com.galvinix.csoleto.tabs.Grupo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinix.csoleto.tabs.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class grupo_adapter extends ArrayAdapter<claseGrupo> {

    Context contexto;
    int layoutResourceId;
    /**
     * Same list reference handed to the superclass; getView reads each row from it by position.
     */
    List<claseGrupo> data = null;

    public grupo_adapter(Context context, int layoutResourceId, List<claseGrupo> grupos) {
        super(context, layoutResourceId, grupos);
        this.contexto = context;
        this.data = grupos;
        this.layoutResourceId = layoutResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is and only a null convertView is inflated; attachToRoot is
        // false because the list attaches the returned view itself.
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(layoutResourceId, parent, false);
        }

        TextView grupo_text3 = (TextView) view.findViewById(R.id.grupo_text3);  //Cant. Mensajes
        TextView grupo_text2 = (TextView) view.findViewById(R.id.grupo_text2);  //Num. Grupo - Nombre Administrador
        TextView grupo_text1 = (TextView) view.findViewById(R.id.grupo_text1);  //Nombre Grupo
        ImageView grupo_icon_list = (ImageView) view.findViewById(R.id.grupo_icon_list);

        claseGrupo grupos = data.get(position);

        // A count of 3 gives " ... (3)"; zero gives a single space, so text left by a recycled row
        // is overwritten either way.
        if (grupos.getCantMsg() != 0) {
            grupo_text3.setText(" ... (" + String.valueOf(grupos.getCantMsg()) + ")");
        } else {
            grupo_text3.setText(" ");
        }

        // IRNGrupo, Admin1 and NomGrupo must be non-null, because toString on a null value throws
        // and the row cannot be drawn.
        grupo_text2.setText(grupos.getIRNGrupo().toString() + " - " + grupos.getAdmin1().toString());
        grupo_text1.setText(grupos.getNomGrupo().toString());

        String RutaBaseGrupo = Environment.getExternalStorageDirectory() + "/Exportados/";

        //Inicio Logo
        File folderGrupo = new File(RutaBaseGrupo);
        // For group number "12" and name "Ventas" the file looked for is Exportados/12-Ventas.jpg.
        File filePrincipalGrupo = new File(folderGrupo, grupos.getIRNGrupo() + "-" + grupos.getNomGrupo() + ".jpg");

        if (!filePrincipalGrupo.exists()) { grupo_icon_list.setImageResource(R.drawable.ic_clientes); // Si el Logo del Grupo NO existe
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options(); // Si el Logo del Grupo existe
            // ARGB_8888 keeps an alpha channel, which the rounded clipping later relies on.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmapGrupo = null;
            // The stream is closed by try-with-resources. An IOException is only printed, which
            // leaves bitmapGrupo null so the fallback icon below is used.
            try (FileInputStream logoGrupo = new FileInputStream(filePrincipalGrupo)) {
                bitmapGrupo = BitmapFactory.decodeStream(logoGrupo, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmapGrupo == null) { grupo_icon_list.setImageResource(R.drawable.ic_clientes); // Si el Logo del Grupo no se puede leer
            } else {
            // The sizes are pixels, not density-independent units. Scaling comes first so the
            // rounding is applied to the final 60x60 image.
            Bitmap LogoEnteroGrupo = resizeImage(bitmapGrupo, 60, 60); //Redimensiona el Logo del Grupo
            Bitmap LogoEnteroBordeGrupo = getRoundedCornerBitmap(LogoEnteroGrupo); //Le coloca el Perimetro al Logo del Grupo

            grupo_icon_list.setImageBitmap(LogoEnteroBordeGrupo);
            }
        }
        //Fin Logo

        return view;

    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, a 120x60 source
     * gives factors 0.5 and 1.0, and both produce 60x60. The filter flag smooths the scaled
     * pixels.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    //region Le coloca un borde al Logo
    public static Bitmap getRoundedCornerBitmap(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 600;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the opaque alpha of this colour matters; under SRC_IN its grey is replaced by the
        // input's pixels.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);
        return output;
    }
    //endregion


}

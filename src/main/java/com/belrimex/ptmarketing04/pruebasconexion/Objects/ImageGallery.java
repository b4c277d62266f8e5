package com.belrimex.ptmarketing04.pruebasconexion.Objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Controla el movimiento del gallery para desplazar entre los productos y el banner.
 */

public class ImageGallery extends Gallery {

   private boolean isScrolling = false;

   public ImageGallery(Context context) {
      super(context);
   }

   public ImageGallery(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ImageGallery(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * Cuando se produce el escroll, este realiza el movimiento del gallery.
    * La posicion 3 es el ACTION_CANCEL, cuando sea cancelado el scroll, es decir, no llegue a la
    * final de la imagen, este cancelará el banner y no se desplazará hasta el incio de la siguiente
    * imagen.
    * @param event
    * @return boolean
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Starts from the isScrolling flag. Action codes 9 and 8 force true, 3 (ACTION_CANCEL)
      // forces false, and any other code keeps the flag.
      boolean ret = isScrolling;
      switch (event.getAction()) {
         case MotionEvent.ACTION_HOVER_ENTER:
            ret = true;
            break;
         case MotionEvent.ACTION_SCROLL:
            ret = true;
            break;
         case MotionEvent.ACTION_CANCEL:
            ret = false;
            break;
      }
      // Gallery always receives the event so its own scrolling still runs. Its return value is
      // ignored.
      super.onTouchEvent(event);
      return ret;
   }

   /**
    * Devuelve el estado actual del scroll sin procesar el evento del trackball.
    * @param event
    * @return boolean
    */
   @Override
   public boolean onTrackballEvent(MotionEvent event) {
      // Returns the flag without calling super, so Gallery does not handle trackball events in
      // this view.
      if (event.getAction() == MotionEvent.ACTION_MOVE && isScrolling) {}
      return isScrolling;
   }

   /**
    * Indica cuando el scrollling es true.
    * @param scrolling
    */
   public void setScrolling(boolean scrolling) {
      // Only this setter changes isScrolling. The touch handlers read it but never write it.
      this.isScrolling = scrolling;
   }

   public boolean isScrolling() {
      return isScrolling;
   }
}

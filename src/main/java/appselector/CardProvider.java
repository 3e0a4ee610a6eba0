/*
 * Gives the card count, one shared elevation and the card at a position, which may be null.
 */
package appselector;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public interface CardProvider {

    float getElevation();
    int getCount();

    @Nullable
    CardView getCard(int position);

}

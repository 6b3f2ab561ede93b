/*
 * Callback for a tapped rating criterion, receiving its adapter position and the criterion object.
 */
package app.brinobex.contenu.Adapter;

import app.brinobex.contenu.Entity.RatingServiceCriteria;

public interface RateServiceItemClickListener {

    void RateServiceItemClick(int adapterPosition, RatingServiceCriteria ratingServiceCriteria);
}

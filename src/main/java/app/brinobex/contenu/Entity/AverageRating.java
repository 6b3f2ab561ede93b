package app.brinobex.contenu.Entity;

import java.io.Serializable;

/**
 * One bucket of a service's ratings: the rate (weight) and how many times it was given (count).
 */
public class AverageRating implements Serializable {
    private int weight;
    private int count;

    public AverageRating() {
    }

    public AverageRating(int weight, int count) {
        this.weight = weight;
        this.count = count;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

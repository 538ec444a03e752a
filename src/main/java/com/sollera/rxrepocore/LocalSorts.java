/*
 * Collects field and direction pairs through chained by calls. getSorts hands out the list itself,
 * so later additions show through it.
 */
package com.sollera.rxrepocore;

import java.util.ArrayList;
import java.util.List;

/**
 * Orderings applied in the order they were added: the first decides, the next break ties.
 */
public class LocalSorts {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    private List<Order> sorts = new ArrayList<Order>();

    /**
     * Returns this so calls chain. Adding the same field twice keeps both entries, in order.
     */
    public LocalSorts by(String field, Direction direction) {
        sorts.add(new Order(field, direction));
        return this;
    }

    public List<Order> getSorts() {
        return sorts;
    }

    public static class Order {
        private String field;
        private Direction direction;

        public Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }

        public String getField() {
            return field;
        }

        public Direction getDirection() {
            return direction;
        }
    }
}

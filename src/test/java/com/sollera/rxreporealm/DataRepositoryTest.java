/*
 * Checks DataRepository against City objects held in the in-memory Realm store, starting each test
 * from the four cities written by fill. Reactive calls are forced to finish with blockingGet, or
 * with test() to read the error they end in. The instant forms answer directly. The store is
 * static and outlives each test instance, so the tests expect saveAll to leave exactly cities 1 to
 * 4 before every test.
 */
package com.sollera.rxreporealm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.sollera.rxrepocore.LocalFilters;
import com.sollera.rxrepocore.LocalSorts;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DataRepositoryTest {

    public static class City extends RealmObject {
        @PrimaryKey
        private long id;
        private String region;
        private int population;

        /**
         * The store builds its copies of each City through this no-argument constructor.
         */
        public City() {
        }

        City(long id, String region, int population) {
            this.id = id;
            this.region = region;
            this.population = population;
        }
    }

    private final DataRepository<City> repo = new DataRepository<City>(City.class);

    @Before
    public void fill() {
        // North holds ids 1, 3 and 4 with populations 300, 200 and 500, and south holds only id 2
        // with 100.
        repo.saveAll(Arrays.asList(new City(1, "north", 300), new City(2, "south", 100),
                new City(3, "north", 200), new City(4, "north", 500))).blockingGet();
    }

    /**
     * Keeps the order returned, so assertions check both which cities came back and their order.
     */
    private static List<Long> ids(List<City> cities) {
        List<Long> ids = new ArrayList<Long>();
        for (City c : cities) {
            ids.add(c.id);
        }
        return ids;
    }

    @Test
    public void saveReplacesEveryStoredObjectOfItsType() {
        // After saving one city, only that city is left, so a fetch with empty filters and sorts
        // sees id 9 alone.
        repo.save(new City(9, "east", 1)).blockingGet();
        assertEquals(Arrays.asList(9L), ids(repo.instantFetch(new LocalFilters(), new LocalSorts()).get()));
    }

    @Test
    public void saveAllStoresTheWholeList() {
        assertEquals(4L, (long) repo.instantCount(new LocalFilters()));
    }

    @Test
    public void saveAllThatFailsKeepsWhatWasStored() {
        // Key 5 is repeated, so the write ends in IllegalArgumentException and ids 1 to 4 are
        // expected back in their first order.
        Throwable error = repo.saveAll(Arrays.asList(new City(5, "east", 1), new City(5, "east", 2))).test().errors().get(0);
        assertTrue(error instanceof IllegalArgumentException);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(repo.instantFetch(null, null).get()));
    }

    @Test
    public void fetchAppliesFiltersAndSorts() {
        // North sorted by population, largest first, is 500, 300, 200, which gives ids 4, 1, 3.
        Optional<List<City>> north = repo.fetch(new LocalFilters().equalTo("region", "north"),
                new LocalSorts().by("population", LocalSorts.Direction.DESCENDING)).blockingGet();
        assertEquals(Arrays.asList(4L, 1L, 3L), ids(north.get()));
    }

    @Test
    public void firstTakesTheFirstMatchInSortOrder() {
        // Ascending, the smallest northern population is 200, held by id 3; no city is in west, so
        // the result is an absent optional rather than an error.
        Optional<City> smallest = repo.first(new LocalFilters().equalTo("region", "north"),
                new LocalSorts().by("population", LocalSorts.Direction.ASCENDING)).blockingGet();
        assertEquals(3L, smallest.get().id);
        assertFalse(repo.instantFirst(new LocalFilters().equalTo("region", "west"), null).isPresent());
    }

    @Test
    public void countCountsTheMatches() {
        assertEquals(3L, (long) repo.count(new LocalFilters().equalTo("region", "north")).blockingGet());
    }

    @Test
    public void removeInChainDeletesTheMatchesAndReturnsHowMany() {
        assertEquals(3, (int) repo.removeInChain(new LocalFilters().equalTo("region", "north")).blockingGet());
        assertEquals(Arrays.asList(2L), ids(repo.instantFetch(null, null).get()));
    }

    @Test
    public void modifyFirstStoresTheChangedObjectAndFailsOnAnEmptyStore() {
        // After this write only one city is counted; once the store is emptied, there is nothing
        // to modify and the call ends in IllegalStateException.
        repo.modifyFirst(c -> c.population = 7).blockingGet();
        assertEquals(7, repo.instantFirst(null, null).get().population);
        assertEquals(1L, (long) repo.instantCount(null));

        repo.removeInChain(null).blockingGet();
        Throwable error = repo.modifyFirst(c -> c.population = 8).test().errors().get(0);
        assertTrue(error instanceof IllegalStateException);
    }

    @Test
    public void instantFormsBlockAndAnswerAtOnce() {
        LocalFilters south = new LocalFilters().equalTo("region", "south");
        assertEquals(Arrays.asList(2L), ids(repo.instantFetch(south, null).get()));
        assertEquals(100, repo.instantFirst(south, null).get().population);
        assertEquals(1L, (long) repo.instantCount(south));
    }
}

/*
 * Holds the values parsed from one reply: a response code, its status, and two lists of dated
 * entries that share the PointInTime base. That base lets search categories and deactualisations
 * be merged into one timeline sorted by fromDate, which getNrOfDaysUnemployed walks to sum days.
 * The lists are stored as passed in, and getFirstSearchCategoryDate reorders the search-category
 * list in place, so later getters see it sorted.
 */
package se.cyritra.informationssamverkan.afwebscraper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.stream.Collectors;

/**
 * Data parsed from the scraped web response.
 */
public class ScrapedData {
	private final String responseCode;
	final String responseCodeStatus;
	private final List<SearchCategory> searchCategories;
	private final List<Deactualisation> deactualisations;
	/**
	 * Common date holder so both entry kinds fit in one sortable list; the subclasses compare
	 * their own field plus fromDate in equals.
	 */
	abstract static class PointInTime{
		public final LocalDate fromDate;
		protected PointInTime(LocalDate fromDate) {
			this.fromDate=fromDate;
		}
	}
	
	static class SearchCategory extends PointInTime{	
		public final String category;
		 @Override
		public String toString() {
			return "SearchCategory [category=" + category + ", fromDate=" + fromDate + "]";
		}
		public SearchCategory(String category, LocalDate fromDate) {
			super(fromDate);
			this.category=category;
		}
		@Override
		public int hashCode() {
			return Objects.hash(category, fromDate);
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SearchCategory other = (SearchCategory) obj;
			return Objects.equals(category, other.category) && Objects.equals(fromDate, other.fromDate);
		}
	}
	static class Deactualisation extends PointInTime{
		public final String code;
		public Deactualisation(String code,LocalDate fromDate) {
			super(fromDate);
			this.code=code;
		}
		@Override
		public String toString() {
			return "Deactualisation [code=" + code + ", fromDate=" + fromDate + "]";
		}
		@Override
		public int hashCode() {
			return Objects.hash(code, fromDate);
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Deactualisation other = (Deactualisation) obj;
			return Objects.equals(code, other.code) && Objects.equals(fromDate, other.fromDate);
		}
	}
	
	public ScrapedData(String responseCode,String responseCodeStatus,
			List<SearchCategory> searchCategories,
			List<Deactualisation> deactualisations) {
		this.responseCode=responseCode;
		this.responseCodeStatus=responseCodeStatus;
		this.searchCategories=searchCategories;
		this.deactualisations=deactualisations;
	}
	public String getResponseCode() {
		return this.responseCode;
	}
	public String getResponseCodeStatus() {
		return this.responseCodeStatus;
	}
	public List<SearchCategory> getSeachCategories(){
		return this.searchCategories;
	}
	public List<Deactualisation> getDeactualisations(){
		return this.deactualisations;
	}
	public boolean searchCategoriesContainsCategory(String s) {
		if(this.searchCategories.isEmpty()) return false;
		return this.searchCategories.stream().anyMatch(e->e.category.equals(s));
	}
	/**
	 * Sorts the stored list in place, which needs a mutable list and changes the order that
	 * getSeachCategories and getSearchCategoriesString return afterwards. An empty list makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	public LocalDate getFirstSearchCategoryDate() {
		this.searchCategories.sort(Comparator.comparing(e -> e.fromDate));
		return this.searchCategories.get(0).fromDate;
	}
	public List<String> getSearchCategoriesString(){
		return this.searchCategories.stream().map(e->e.category).collect(Collectors.toList());
	}
	/**
	 * Each search category whose name is in unemployed counts from its fromDate to the next
	 * entry's fromDate of either kind, or to `to` if it is last, clipped to from and to. One is
	 * added to the total so both end days count. Example: with from on day 0 and to on day 10, a
	 * listed category on day 3 followed by a deactualisation on day 7 gives 4 days, and the method
	 * returns 5. It returns empty only when both lists are empty.
	 */
	public OptionalLong getNrOfDaysUnemployed(LocalDate from,LocalDate to,List<String> unemployed) {
		List<PointInTime> allHappenings = new ArrayList<>();
		allHappenings.addAll(this.searchCategories);
		allHappenings.addAll(this.deactualisations);
		
		if(allHappenings.isEmpty()) return OptionalLong.empty();
		// List.sort is stable, so on equal dates search categories stay before deactualisations,
		// as they were added first. An entry followed by another on the same date counts zero
		// days.
		allHappenings.sort(Comparator.comparing(e -> e.fromDate));
		
		long nrOfDaysUnemployed = 0;
		for(int i= 0;i<allHappenings.size();i++){
			if(allHappenings.get(i) instanceof SearchCategory && 
					unemployed.contains(((SearchCategory)allHappenings.get(i)).category)) {
				LocalDate tmpFrom = allHappenings.get(i).fromDate;
				LocalDate tmpTo;
				
				// The next entry ends the stretch even when it is another listed category, so
				// consecutive unemployed categories never overlap in the sum.
				if(i<allHappenings.size()-1)tmpTo=allHappenings.get(i+1).fromDate;
				else tmpTo = to;
				
				if(tmpFrom.isBefore(from)){
					tmpFrom = from;
				}
				if(tmpTo.isAfter(to)){
					tmpTo = to;
				}
				// never count a negative interval
				if(tmpTo.isBefore(tmpFrom)) tmpTo = tmpFrom;
				
				nrOfDaysUnemployed += ChronoUnit.DAYS.between(tmpFrom, tmpTo);

			}
		}
		
		return OptionalLong.of(nrOfDaysUnemployed+1);
	}
}

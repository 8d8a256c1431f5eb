/*
 * Holds app-wide constants: category ids, service endpoints, notification keys and topics, and the
 * region tables used for selection. Two mutable statics, NOTIFS_LIEU and NOTIFS_AVIS, are shared
 * with the place and comment data sources, which zero them when they clear their tables.
 * getRegions and getRegionsNew build the same sequence of region labels with the same integer code
 * lists, one as an insertion-ordered map and one as a list of Region objects. Each call builds new
 * collections, so callers get fresh lists.
 */
package com.caldelin.communication.lieuxgay.util;

import com.caldelin.communication.lieuxgay.model.Region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Declared abstract and holding only static members, so it is used without instances.
 */
public abstract class ApplicationConstants
{
	/**
	 * Category ids 1 to 7, each distinct.
	 */
	public static final int CATEGORIE_BAR = 1;
	public static final int CATEGORIE_BOITE = 2;
	public static final int CATEGORIE_CRUISING_BAR = 3;
	public static final int CATEGORIE_DRAGUE_PLAGE = 4;
	public static final int CATEGORIE_CHAMBRE_HOTES_HOTELS = 5;
	public static final int CATEGORIE_RESTO = 6;
	public static final int CATEGORIE_SAUNA = 7;

	/**
	 * All three endpoints share one base path and differ only in the script name.
	 */
	public static final String URL = "http://api.service.example/webservice/lg/webservice.php";
	public static final String URL_FAQ = "http://api.service.example/webservice/lg/faq.php";
	public static final String URL_PROFIL = "http://api.service.example/webservice/lg/profil.php";

	/**
	 * Not final, so it can be reassigned at runtime, and every reader sees the current static
	 * value.
	 */
	public static String TOKEN = "12345";

	// notifications
	public static final String SHARED_PREF = "ah_firebase";
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String PUSH_NOTIFICATION = "pushNotification";
	/**
	 * Distinct ids 100 and 101, so a notification posted under one does not replace one posted
	 * under the other.
	 */
	public static final int NOTIFICATION_ID = 100;
	public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

	public static final String TOPIC_GLOBAL = "global";
	public static final String TOPIC_LIEUX = "lieux";
	public static final String TOPIC_AVIS = "avis";

	public static final String PROPERTY_REG_ID = "REGISTRATION_ID";

	/**
	 * Mutable counters: deleteNotifsLieux and deleteNotifsAvis reset them to 0, so the initial
	 * values 0 and 3 hold only until then.
	 */
	public static int NOTIFS_LIEU = 0;
	public static int NOTIFS_AVIS = 3;

	/**
	 * The LinkedHashMap keeps insertion order, so iteration yields the labels as listed, with
	 * "Autour de moi" first. Labels are keys, so a repeated label would replace the earlier
	 * entry's list.
	 */
	public static LinkedHashMap<String, List<Integer>> getRegions()
	{
		LinkedHashMap<String, List<Integer>> map = new LinkedHashMap<String, List<Integer>>();

		// This entry carries an empty code list.
		map.put("Autour de moi", new ArrayList<>());
		map.put("Auvergne-Rhône-Alpes", new ArrayList<> (Arrays.asList(1, 3, 7, 15, 26, 38, 42, 43, 63, 69, 73, 74)));
		map.put("Bourgogne-Franche-Comté", new ArrayList<> (Arrays.asList(21, 25, 39, 58, 70, 71, 89, 90)));
		map.put("Bretagne", new ArrayList<> (Arrays.asList(22, 29, 35, 56)));
		map.put("Centre-Val de Loire", new ArrayList<> (Arrays.asList(18, 28, 36, 37, 41, 45)));
		map.put("Corse", new ArrayList<> (Collections.singletonList(20)));
		map.put("France d'outre-mer", new ArrayList<> (Arrays.asList(971, 972, 973, 974, 975, 976, 977, 978, 984, 986, 987, 988, 989)));
		map.put("Grand Est", new ArrayList<> (Arrays.asList(8, 10, 51, 52, 54, 55, 57, 67, 68, 88)));
		map.put("Hauts-de-France", new ArrayList<> (Arrays.asList(2, 59, 60, 62, 80)));
		map.put("Ile-de-France", new ArrayList<> (Arrays.asList(75, 77, 78, 91, 92, 93, 94, 95)));
		map.put("Normandie", new ArrayList<> (Arrays.asList(14, 27, 50, 61, 76)));
		map.put("Nouvelle Aquitaine", new ArrayList<> (Arrays.asList(16, 17, 19, 23, 24, 33, 40, 47, 64, 79, 86, 87)));
		map.put("Occitanie", new ArrayList<> (Arrays.asList(9, 11, 12, 30, 31, 32, 34, 46, 48, 65, 66, 81, 82)));
		map.put("Pays de la Loire", new ArrayList<> (Arrays.asList(44, 49, 53, 72, 85)));
		map.put("Provence-Alpes-Côte d'Azur", new ArrayList<> (Arrays.asList(4, 5, 6, 13, 83, 84)));
		// A row of dashes with no codes, placed between the French regions and the two foreign
		// entries.
		map.put("-------------------------------------", new ArrayList<>());
		map.put("Belgique", new ArrayList<> (Collections.singletonList(700)));
		map.put("Suisse", new ArrayList<> (Collections.singletonList(750)));

		return map;
	}

	/**
	 * Same labels, codes and order as getRegions, but as Region objects; only the first gets true
	 * as its second argument.
	 */
	public static LinkedList<Region> getRegionsNew()
	{
		LinkedList<Region> list = new LinkedList<>();

		list.add(new Region("Autour de moi", true, new ArrayList<>()));

		list.add(new Region("Auvergne-Rhône-Alpes", false, new ArrayList<> (Arrays.asList(1, 3, 7, 15, 26, 38, 42, 43, 63, 69, 73, 74))));
		list.add(new Region("Bourgogne-Franche-Comté", false, new ArrayList<> (Arrays.asList(21, 25, 39, 58, 70, 71, 89, 90))));
		list.add(new Region("Bretagne", false, new ArrayList<> (Arrays.asList(22, 29, 35, 56))));
		list.add(new Region("Centre-Val de Loire", false, new ArrayList<> (Arrays.asList(18, 28, 36, 37, 41, 45))));
		list.add(new Region("Corse", false, new ArrayList<> (Collections.singletonList(20))));
		list.add(new Region("France d'outre-mer", false, new ArrayList<> (Arrays.asList(971, 972, 973, 974, 975, 976, 977, 978, 984, 986, 987, 988, 989))));
		list.add(new Region("Grand Est", false, new ArrayList<> (Arrays.asList(8, 10, 51, 52, 54, 55, 57, 67, 68, 88))));
		list.add(new Region("Hauts-de-France", false, new ArrayList<> (Arrays.asList(2, 59, 60, 62, 80))));
		list.add(new Region("Ile-de-France", false, new ArrayList<> (Arrays.asList(75, 77, 78, 91, 92, 93, 94, 95))));
		list.add(new Region("Normandie", false, new ArrayList<> (Arrays.asList(14, 27, 50, 61, 76))));
		list.add(new Region("Nouvelle Aquitaine", false, new ArrayList<> (Arrays.asList(16, 17, 19, 23, 24, 33, 40, 47, 64, 79, 86, 87))));
		list.add(new Region("Occitanie", false, new ArrayList<> (Arrays.asList(9, 11, 12, 30, 31, 32, 34, 46, 48, 65, 66, 81, 82))));
		list.add(new Region("Pays de la Loire", false, new ArrayList<> (Arrays.asList(44, 49, 53, 72, 85))));
		list.add(new Region("Provence-Alpes-Côte d'Azur", false, new ArrayList<> (Arrays.asList(4, 5, 6, 13, 83, 84))));

		list.add(new Region("-------------------------------------", false, new ArrayList<>()));
		list.add(new Region("Belgique", false, new ArrayList<> (Collections.singletonList(700))));
		list.add(new Region("Suisse", false, new ArrayList<> (Collections.singletonList(750))));

		return list;
	}

	/**
	 * Eight labels in a fixed order, rebuilt on each call. Their count and order do not follow the
	 * seven CATEGORIE_ ids.
	 */
	public static LinkedList<String> getCategories()
	{
		LinkedList<String> list = new LinkedList<>();

		list.add("Bar");
		list.add("Boite");
		list.add("Cruising");
		list.add("Drague");
		list.add("Héberg.");
		list.add("Plage");
		list.add("Resto");
		list.add("Sauna");

		return list;
	}
}

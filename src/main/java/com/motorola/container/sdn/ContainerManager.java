/*
 * A single shared instance reads a carrier-specific XML file of menu entries into a tree of
 * ContainerItem nodes and serves the level currently shown to the UI. getInstance must run first:
 * it attaches a Context and loads the carrier list. loadContainer then picks the XML path (SIM
 * operator, then MCC, then a default), parses it with DOM, and builds one ContainerItem per
 * top-level element, with an Intent chosen by the element's name; the main element supplies the
 * main-screen settings. setLocation walks the tree breadth-first to move currentLocation, which
 * the getters, doAction and the nested BaseAdapter all read. packageLateAppCheck re-parses the
 * last file when given a package named by a lateApp entry.
 */
package com.motorola.container.sdn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContainerManager {

    private static final String PROTOCOL_HTTP = "http://";
    private static final String PROTOCOL_MARKET = "market://";
    private static final String PROTOCOL_TEL = "tel:";
    private static final String PROTOCOL_FILE = "file:///";

    /**
     * Directory prefix of every carrier XML path; loadContainer also compiles it as a regex to
     * replace it with "#directoryXml/".
     */
    private static final String XML_LOCATION = "/system/etc/";

    private static final String XML_NAME = "container_sdn.xml";

    /**
     * Child tag names read inside an item or main element through getNodeValue; the parent tag is
     * spelled "root" and the color tag "font".
     */
    private static final String TAG_TITLE = "title";
    private static final String TAG_ICON = "icon";
    private static final String TAG_PACKAGE = "package";
    private static final String TAG_CLASS = "class";
    private static final String TAG_LOCATION = "location";
    private static final String TAG_PARENT = "root";
    private static final String TAG_WALLPAPER = "wallpaper";
    private static final String TAG_TONE = "tone";
    private static final String TAG_HEAD = "head";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_VERSION = "version";
    private static final String TAG_ADDRESS = "addr";
    private static final String TAG_LAYOUT = "layout";
    private static final String TAG_COLOR = "font";
    private static final String TAG_DESCRIPTION = "desc";
    private static final String TAG_NUMBER = "number";
    private static final String TAG_POSITION = "position";

    /**
     * Element names that addItem matches case-insensitively and stores as item types; ROOT is also
     * the title of the tree's top node and the parent value that attaches an item directly under
     * it.
     */
    public static final String APPLICATION = "app";
    public static final String LATEAPP = "lateApp";
    public static final String FOLDER = "folder";
    public static final String ROOT = "root";
    public static final String HTML = "htmlFile";
    public static final String POPUP = "popup";
    public static final String DIAL = "dial";
    public static final String URL = "url";

    /**
     * Intent extra keys filled by loadFolderTags and loadPopupTags.
     */
    public static final String FOLDER_EXTRA_WALLPAPER = "wallpaper";
    public static final String FOLDER_EXTRA_LOCATION = "location";
    public static final String FOLDER_EXTRA_PARENT = "parent";
    public static final String FOLDER_EXTRA_TONE = "tone";

    public static final String POPUP_EXTRA_HEAD = "head";
    public static final String POPUP_EXTRA_MESSAGE = "message";

    public static final String LIST = "list";
    public static final String GRID = "grid";
    public static final String FOLDER_EXTRA_LAYOUT = "layout";

    /**
     * Values compared against the color setting in the adapter; only DARK is tested, and anything
     * else gives white text.
     */
    public static final String LIGHT = "light";
    public static final String DARK = "dark";
    public static final String FOLDER_EXTRA_COLOR = "color";

    /**
     * The main element is skipped while items are built and read separately by initMainScreen; the
     * viewer class name is formed as package plus ".HTMLViewerActivity".
     */
    private static final String MAIN = "main";
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String HTML_VIEWER_PACKAGE = "com.android.htmlviewer";
    private static final String HTML_VIEWER_CLASS = ".HTMLViewerActivity";

    /**
     * Created when the class loads; its Context is replaced on every getInstance call.
     */
    private static ContainerManager instance = new ContainerManager();

    /**
     * Top node of the parsed tree; it keeps its identity across reloads, which only clear its
     * children.
     */
    private ContainerItem root;

    /**
     * Node whose children are shown and acted on; starts at root and changes only through find.
     */
    private ContainerItem currentLocation;

    private Context ct;

    private String titleBar;
    private String mainIconBar;
    private String layoutType;
    private String tone;
    private String version;
    private String color;


    /**
     * Carrier list read once from resources; entry 0 forms the default file name, so it must not
     * be empty.
     */
    private String[] AVAILABLE_PLMN;
    /**
     * Path of the last file parsed to the end, null until the first load; it drives the reload
     * decision and packageLateAppCheck.
     */
    private String lastPLMNLoaded;

    /**
     * Package names seen in lateApp entries; nothing here clears the set, so it keeps names across
     * reloads.
     */
    private HashSet<String> packageLateApp;

    /**
     * Set to true when the carrier list is first loaded; nothing in this class resets it.
     */
    public static boolean isLoadingFirstScreen;

    /**
     * Static and refreshed on every getInstance call; the adapter uses it to look up installed
     * apps.
     */
    private static PackageManager pkManager;

    //PRIVATE ELEMENTS
    private ContainerManager(){
        // Empty strings let the getters return "" instead of null before the first load; tone
        // stays null.
        titleBar = "";
        mainIconBar = "";
        layoutType = "";
        color = "";
        version = "";
        lastPLMNLoaded = null;
        packageLateApp = new HashSet<String>();
        root = new ContainerItem(ROOT, null, null, null, null, null, ct, null);
        currentLocation = root;
    }

    public ContainerItem getCurrentLocation() {
        return currentLocation;
    }

    //PUBLIC METHODS
    public static ContainerManager getInstance(Context ct){
        // Every later call that needs ct or pkManager depends on this assignment, so getInstance
        // must run before them.
        instance.ct = ct;

        pkManager = ct.getPackageManager();

        // The null check makes the resource read and the isLoadingFirstScreen flag happen only
        // once for the shared instance.
        if(instance.AVAILABLE_PLMN == null){
            instance.AVAILABLE_PLMN = ct.getResources().getStringArray(R.array.carriers);
            isLoadingFirstScreen = true;
        }
        return instance;
    }

    public void setLocation(String location){
        // If no node has this title, currentLocation stays where it was.
        find(location);
    }

    public String getLocation() {
        return currentLocation.getTitle();
    }

    public String getParent() {
        // Returns the parent title stored in the item, not a node.
        return currentLocation.getParent();
    }

    /**
     * Loads the carrier XML, preferring a copy in #directoryXml/ over the one in the system folder.
     */
    public void loadContainer() {
        // For a path such as "/system/etc/A_container_sdn.xml" the override candidate is
        // "#directoryXml/A_container_sdn.xml", used instead only when that file exists.
        String carrier = null;
        try {
            carrier = getXmlCarrierPath();
            Pattern p = Pattern.compile(XML_LOCATION);
            String newXmlCarrier = p.matcher(carrier).replaceFirst("#directoryXml/");
            File xmlFile = new File(newXmlCarrier);

            if (xmlFile.exists()) {
                carrier = newXmlCarrier;
            }

            xmlFile = new File(carrier);

            // Any first load parses the chosen path. Later, a different path is parsed only when
            // the previous path contained "default"; otherwise, if
            // GeneralActivity.isNecessaryUpdate is set, the previous path is parsed again, and if
            // not, the tree is left alone.
            boolean firstTime = (lastPLMNLoaded == null);
            boolean areEquals = carrier.equals(lastPLMNLoaded);
            boolean prevIsDefault = !firstTime && lastPLMNLoaded.contains("default");

            if (firstTime || (!areEquals && prevIsDefault)){
                //LOAD NODE ELEMENTS
                loadNodesElements(carrier, xmlFile);
            }
            else if (GeneralActivity.isNecessaryUpdate){

                xmlFile = new File(lastPLMNLoaded);
                //LOAD NODE ELEMENTS
                loadNodesElements(lastPLMNLoaded, xmlFile);
            }

        } catch (IOException e1) {
            // FileNotFoundException from loadNodesElements arrives here and is rethrown unchecked,
            // with the localized message plus the path.
            e1.printStackTrace();
            throw new RuntimeException(ct.getResources().getText(R.string.xml_open_error).toString()
                    +": "+carrier);
        }
    }

    /**
     * LoadNodesElements
     * @param carrier
     * @throws FileNotFoundException
     */
    private void loadNodesElements(String carrier, File xmlFile) throws FileNotFoundException{

        // Children are cleared before parsing, so a parse failure leaves the tree empty rather
        // than stale.
        root.removeAllChilds();
        InputStream in = new FileInputStream(xmlFile);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;

        // Any parse failure, not only malformed XML, is reported as the single format-error
        // message.
        try {
            doc = factory.newDocumentBuilder().parse(in);
            doc.getDocumentElement().normalize();

        } catch (Throwable t) {
            throw new RuntimeException(ct.getResources().getText(R.string.xml_format_error).toString());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The first element child of the document is its root element; its direct children are the
        // items.
        NodeList flexRootNodeChilds = null;
        //ROOT LEVEL INITIALIZE
        for (int i = 0; i < doc.getChildNodes().getLength(); i++) {
            Node node = doc.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                flexRootNodeChilds = node.getChildNodes();
                break;
            }
        }

        // Items are added in file order, and addChildToParent only finds parents already in the
        // tree, so a parent entry must come before its children; text and comment nodes are
        // skipped.
        for (int i = 0; i < flexRootNodeChilds.getLength(); i++) {

            Node itemNode = flexRootNodeChilds.item(i);

            if (itemNode.getNodeType() == Node.ELEMENT_NODE && !itemNode.getNodeName().equals(MAIN)) {
                //ADD AN ITEM TO THE CONTAINER AND ITS REGARDING LEVEL
                addItem((Element) itemNode);
            }
        }

        // getElementsByTagName searches the whole document, so a main element at any depth is
        // read; with several, each overwrites the fields and the last wins.
        NodeList mainNode = doc.getElementsByTagName(MAIN);
        for (int i = 0; i < mainNode.getLength(); i++) {

            Node itemNode = mainNode.item(i);

            if (itemNode.getNodeType() == Node.ELEMENT_NODE) {
                Element itemElement = (Element) itemNode;
                //INITIALIZE MAIN ACTIVITY ELEMENTS
                initMainScreen(itemNode.getNodeName(), itemElement);
            }
        }

        // Recorded only after the whole file has been processed, so a failed parse keeps the
        // previous path.
        lastPLMNLoaded = carrier;
    }

    public void packageLateAppCheck(String packageName){
        // Before any load the set is empty, so this never reaches the reload with a null path.
        if (packageLateApp.contains(packageName)){
            File xmlFile = new File(lastPLMNLoaded);
            try {
                loadNodesElements(lastPLMNLoaded, xmlFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException(ct.getResources().getText(R.string.xml_open_error).toString()
                        +": "+lastPLMNLoaded);
            }
        }
    }

    private String getNodeValue(Element itemElement, String tag) {
        // Required lookup: a missing tag throws instead of returning null.
        return getNodeValue(itemElement, tag, false);
    }

    /**
     * Takes the first descendant element with the tag, at any depth, and returns the value of its
     * first child node. A missing tag or an empty element makes the chained calls throw; the throw
     * is rethrown when the tag is required and turned into null when it is optional.
     */
    private String getNodeValue(Element itemElement, String tag, boolean optional) {
        String nodeValue = null;
        try {
            Element tagElement = (Element) itemElement.getElementsByTagName(tag).item(0);
            nodeValue = tagElement.getChildNodes().item(0).getNodeValue();
        } catch (Throwable t) {
            if (!optional) {
                throw new RuntimeException(t);
            }
        }
        return nodeValue;
    }
    /**
     * InitMainScreen
     * @param nodeName
     * @param itemElement
     */
    private void initMainScreen(String nodeName, Element itemElement){

        // title, icon, layout and font are required and tone and version optional; any missing
        // required tag becomes the single main-tags error.
        try {
            titleBar = getNodeValue(itemElement, TAG_TITLE);
            mainIconBar = getNodeValue(itemElement, TAG_ICON);
            layoutType = getNodeValue(itemElement, TAG_LAYOUT);
            tone = getNodeValue(itemElement, TAG_TONE, true);
            version = getNodeValue(itemElement, TAG_VERSION, true);
            color = getNodeValue(itemElement, TAG_COLOR);
        } catch (Throwable t) {
            throw new RuntimeException(ct.getResources().getText(R.string.main_tags_error).toString());
        }
    }

    /**
     * AddItem
     * @param itemElement
     */
    private void addItem(Element itemElement){

        String title;
        String icon;
        String parent;
        String layout;
        String desc;
        String position;
        String itemType;
        Intent intent = null;

        // title, icon and root are required for every item type; layout, desc and position may be
        // absent.
        try {
            title = getNodeValue(itemElement, TAG_TITLE);
            icon = getNodeValue(itemElement, TAG_ICON);
            parent = getNodeValue(itemElement, TAG_PARENT);
            layout = getNodeValue(itemElement, TAG_LAYOUT, true);
            desc = getNodeValue(itemElement, TAG_DESCRIPTION, true);
            position = getNodeValue(itemElement, TAG_POSITION, true);
            // An element whose name matches none of the branches below keeps type FOLDER with a
            // null intent.
            itemType = FOLDER;

        } catch (Throwable t) {
            throw new RuntimeException(ct.getResources().getText(R.string.common_tags_error).toString());
        }

        // Each branch reads that type's own tags and builds the Intent the item will launch.
        if(itemElement.getNodeName().equalsIgnoreCase(APPLICATION)){
            itemType = APPLICATION;
            intent = loadAppTags(itemElement);

         }else

             if(itemElement.getNodeName().equalsIgnoreCase(LATEAPP)){
                 itemType = LATEAPP;
                 intent = loadLateAppTags(itemElement);
          }else

             if(itemElement.getNodeName().equalsIgnoreCase(FOLDER)){
                 itemType = FOLDER;
                 intent = loadFolderTags(itemElement, title, parent);
             }else

                 if(itemElement.getNodeName().equalsIgnoreCase(URL)){
                     itemType = URL;
                     intent = loadUrlTags(itemElement);
                 }else

                     if(itemElement.getNodeName().equalsIgnoreCase(HTML)){
                         itemType = HTML;
                         intent = loadHtmlTags(itemElement);
                     }else

                         if(itemElement.getNodeName().equalsIgnoreCase(POPUP)){
                             itemType = POPUP;
                             intent = loadPopupTags(itemElement);
                         }else

                             if(itemElement.getNodeName().equalsIgnoreCase(DIAL)){
                                 itemType = DIAL;
                                 intent = loadDialTags(itemElement);
                             }

             // The item gets the current Context, not the null one root was built with.
             ContainerItem ci = new ContainerItem(title, desc, icon, parent, layout, intent, ct, itemType);

             //ADD THE ITEM CONTAINER  TO THE ROOT OR AN ITEM OF ROOT
             if (ROOT.equalsIgnoreCase(parent)){

                 if (position != null){
                     root.addChildAt(Integer.parseInt(position), ci);
                 }
                 else{
                     root.addChild(ci);
                 }
             }else{
                 addChildToParent(ci);
             }
    }

    private Intent loadPopupTags(Element itemElement){

        String head, message;
        try {
            // Message and head are both required; a missing one becomes the popup-tags error.
            message = getNodeValue(itemElement, TAG_MESSAGE);
            head = getNodeValue(itemElement, TAG_HEAD);
        }
        catch (Throwable t){
            throw new RuntimeException(ct.getResources().getText(R.string.popup_tags_error).toString());
        }

        Intent intent = new Intent(ct, PopupActivity.class);
        intent.putExtra(POPUP_EXTRA_MESSAGE, message);
        intent.putExtra(POPUP_EXTRA_HEAD, head);

        return intent;
    }

    private Intent loadDialTags(Element itemElement){
        String number;
        try {
            number = getNodeValue(itemElement, TAG_NUMBER);
        }catch (Throwable t) {
              throw new RuntimeException(ct.getResources().getText(R.string.dial_tags_error).toString());
        }
        // Encoding is applied only to the Uri; the emergency check below uses the raw number.
        String codeNumber = replaceChars(number);
        Uri uri = Uri.parse(PROTOCOL_TEL + codeNumber);
        Intent intent;
        // Emergency numbers only open the dialer with ACTION_DIAL; other numbers use ACTION_CALL,
        // which places the call directly and needs the call permission.
        if (PhoneNumberUtils.isEmergencyNumber(number)){
            intent = new Intent(Intent.ACTION_DIAL, uri);
        }
        else {
            intent = new Intent(Intent.ACTION_CALL, uri);
        }
        return intent;
    }


    private Intent loadHtmlTags(Element itemElement){
        String location;
        try {
            location = getNodeValue(itemElement, TAG_LOCATION);
        }catch (Throwable t) {
              throw new RuntimeException(ct.getResources().getText(R.string.html_tags_error).toString());
        }

        Uri uri = Uri.parse(PROTOCOL_FILE + location);
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        // An explicit component, so the file opens in that viewer and not through a chooser.
        intent.setClassName(HTML_VIEWER_PACKAGE, HTML_VIEWER_PACKAGE+HTML_VIEWER_CLASS);
        intent.setDataAndType(uri, HTML_MIME_TYPE);
        return intent;
    }

    private Intent loadUrlTags(Element itemElement) {
        String addr;
        try {
            addr = getNodeValue(itemElement, TAG_ADDRESS);
        } catch (Throwable t) {
              throw new RuntimeException(ct.getResources().getText(R.string.url_tags_error).toString());
        }

        Uri uri;
        //ACCEPT HTTP AND MARKET PROTOCOL 
        if (!addr.startsWith(PROTOCOL_HTTP) && !addr.startsWith(PROTOCOL_MARKET))
            uri = Uri.parse(PROTOCOL_HTTP+addr);
        else
            uri = Uri.parse(addr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * The parameter root is the item's parent title and hides the field of the same name; the
     * folder title goes into the location extra, which is the title find later matches.
     */
    private Intent loadFolderTags(Element itemElement, String title, String root){
        String wallpaperName;
        String toneName;
        String layoutName;
        String colorName;
        try {
            // Wallpaper and tone are optional and go into the extras as null when absent; layout
            // and font are required.
            wallpaperName = getNodeValue(itemElement, TAG_WALLPAPER, true);
            toneName = getNodeValue(itemElement, TAG_TONE, true);
            layoutName = getNodeValue(itemElement, TAG_LAYOUT);
            colorName = getNodeValue(itemElement, TAG_COLOR);
        } catch (Throwable t) {
              throw new RuntimeException(ct.getResources().getText(R.string.folder_tags_error).toString());
        }

        Intent intent = new Intent(ct, FolderActivity.class);
        intent.putExtra(FOLDER_EXTRA_LOCATION, title);
        intent.putExtra(FOLDER_EXTRA_WALLPAPER, wallpaperName);
        intent.putExtra(FOLDER_EXTRA_TONE, toneName);
        intent.putExtra(FOLDER_EXTRA_PARENT, root);
        intent.putExtra(FOLDER_EXTRA_LAYOUT, layoutName);
        intent.putExtra(FOLDER_EXTRA_COLOR, colorName);

        return intent;
    }

    private Intent loadLateAppTags(Element itemElement){

        String packageName;
        String className;
        String addr;
        try {
            packageName = getNodeValue(itemElement, TAG_PACKAGE);
            className = getNodeValue(itemElement, TAG_CLASS);
            addr = getNodeValue(itemElement, TAG_ADDRESS);
        } catch (Throwable t) {
              throw new RuntimeException(ct.getResources().getText(R.string.app_tags_error).toString());
        }

        PackageManager packageManager = ct.getPackageManager();
        // The package is recorded whether or not it is installed, so packageLateAppCheck will
        // re-parse for it either way.
        packageLateApp.add(packageName);
        Intent intent;

        // Launch the app when installed, otherwise open its download address
        try {
            // Used only as an install check: NameNotFoundException selects the download branch
            // below.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(packageName, className);
            intent.setPackage(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // The same prefix rule as loadUrlTags is applied to the download address.
            Uri uri;
            if (!addr.startsWith(PROTOCOL_HTTP) && !addr.startsWith(PROTOCOL_MARKET))
                uri = Uri.parse(PROTOCOL_HTTP+addr);
            else
                uri = Uri.parse(addr);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intent;
    }

    private Intent loadAppTags(Element itemElement) {
        String packageName;
        String className;
        try {
            packageName = getNodeValue(itemElement, TAG_PACKAGE);
            className = getNodeValue(itemElement, TAG_CLASS);
        } catch (Throwable t) {
              throw new RuntimeException(ct.getResources().getText(R.string.app_tags_error).toString());
        }
        // No install check here; a missing app makes the later launch throw, which doAction turns
        // into a toast.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setClassName(packageName, className);
        return intent;
    }

    /**
     * AddChildToParent
     * @param item
     */
    private void addChildToParent(ContainerItem item){

        // Breadth-first walk over a list that grows as children are appended; the first node whose
        // title equals the parent string (case-sensitive) gets the item. With duplicate titles the
        // shallower or earlier one wins, and with no match the item is dropped silently.
        List<ContainerItem> items = new ArrayList<ContainerItem>();
        items.add(root);
        Iterator<ContainerItem> childs;

        for (int i = 0; i < items.size(); i++) {
            ContainerItem currentItem = items.get(i);
            childs = currentItem.getChilds();
            if (childs != null) {
                while (childs.hasNext()) {
                    ContainerItem child = childs.next();
                    items.add(child);
                }
            }
            if (currentItem.getTitle().equals(item.getParent())) {
                currentItem.addChild(item);
                break;
            }
        }
    }

    /**
     * Find
     * @param location
     */
    private void find(String location){

        // Same breadth-first walk as addChildToParent; matching is exact and case-sensitive, and
        // the first match wins.
        Iterator<ContainerItem> childs;
        List<ContainerItem> items = new ArrayList<ContainerItem>();
        items.add(root);

        for (int i = 0; i < items.size(); i++){
            ContainerItem currentItem = items.get(i);

            childs = currentItem.getChilds();

            if (childs != null){
                while (childs.hasNext()){
                    ContainerItem child = childs.next();
                    items.add(child);
                }
            }

            if (currentItem.getTitle().equals(location)){
                currentLocation = currentItem;
                break;
            }
        }
    }

    /**
     * ReplaceChars
     * @param number
     */
    private String replaceChars(String number){
        // '#' and '+' are percent-encoded so they stay part of the tel: number, as '#' would
        // otherwise start a URI fragment; "+12#" becomes "%2B12%23".
        return number.replace("#", "%23").replace("+","%2B");

    }

    /**
     * DoAction
     * @param position
     */
    public void doAction(int position){
        try{
            // Any failure, including a bad position or an activity that cannot start, ends in the
            // same not-found toast.
            currentLocation.getChild(position).itemAction();
        }catch (Throwable t){
            Toast.makeText(ct, R.string.app_not_found_error, Toast.LENGTH_SHORT).show();
        }
    }

    public String getTitleBar(){
        // At the top level the title comes from the main element; inside a folder it is the
        // folder's own title.
        return currentLocation == root ? titleBar : currentLocation.getTitle();
    }

    public String getMainIconBar(){ 
        return mainIconBar;
    }

    public String getLayoutType(){
        // Same rule as getTitleBar: the main element's layout at the top level, the folder item's
        // layout elsewhere.
        return currentLocation == root ? layoutType : currentLocation.getLayout();
    }

    public int getElementsCount(){
        return currentLocation.getChildCount();
    }

    public String getTone(){
        return tone;
    }
    public String getColor(){
        return color;
    }

    public String getXmlVersion(){
        return version;
    }

    /**
     * Needs getInstance first, since it reads AVAILABLE_PLMN and ct.
     */
    public String getXmlCarrierPath(){

        TelephonyManager tel = (TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator code is compared against each carrier entry; a match gives
        // "/system/etc/<operator>_container_sdn.xml".
        String networkOperator = tel.getSimOperator();

        //Default XML CARRIER
        String defaultPLMN = XML_LOCATION+AVAILABLE_PLMN[0]+"_"+Locale.getDefault().getLanguage()+ "_"+XML_NAME;

        if (networkOperator != null){
            for (int i = 0; i < AVAILABLE_PLMN.length; i++){
                if (networkOperator.equals(AVAILABLE_PLMN[i])){
                    return (XML_LOCATION+networkOperator+"_"+XML_NAME);
                }
            }
        }
        // Without an operator match, MCC 704 or 706 gives "/system/etc/704_container_sdn.xml" or
        // the 706 one; any other MCC gets the default path.
        int countryCode = ct.getResources().getConfiguration().mcc;
        return countryCode == 704 || countryCode == 706 ? XML_LOCATION+countryCode+"_"+XML_NAME : defaultPLMN;

    }

    /* CONTAINER MANAGER ADAPTER */

    public ContainerItemImageAdapter getImageAdapter(String layout, String color){
        // A new adapter on each call; it reads currentLocation live, so it follows later
        // setLocation calls.
        return new ContainerItemImageAdapter(layout, color);
    }

    /**
     * Views cached on a recycled grid cell through setTag; linear is never assigned here.
     */
    static class ViewHolderGrid {
        ImageView imageView;
        TextView textView;
        LinearLayout linear;
    }

    /**
     * Views cached on a recycled list row; insideLinear holds the title and the description.
     */
    static class ViewHolderList {
        ImageView imageView;
        LinearLayout insideLinear;
        TextView textView;
        TextView description;
        LinearLayout linear;
    }

    /**
     * Renders the children of currentLocation as grid cells when layout equals GRID, and as list
     * rows otherwise.
     */
    private class ContainerItemImageAdapter extends BaseAdapter{

        private String layout, color;

        /**
         * Equal components give Color.rgb(31, 31, 31), a dark gray used for text when color is
         * DARK.
         */
        private int RED_COLOR_COMPONENT = 31;
        private int BLUE_COLOR_COMPONENT = 31;
        private int GREEN_COLOR_COMPONENT = 31;

        public ContainerItemImageAdapter(String layout, String color){
            this.layout = layout;
            this.color = color;
        }

        @Override
        public int getCount() {
            // Reads currentLocation on every call, so counts follow navigation without rebuilding
            // the adapter.
            return getCurrentLocation().getChildCount();
        }

        @Override
        public Object getItem(int position) {
            return getCurrentLocation().getChild(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        /**
         * Scans all installed packages for an exact name match and returns its label; otherwise it
         * keeps the title from the XML.
         */
        private String getTitleLateApp(String packageName, String defaultTitle){

            String titleName = defaultTitle;
            List<PackageInfo> listPI = pkManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);

            for (PackageInfo pInfo : listPI){
                if (pInfo.packageName.equals(packageName)){
                    titleName = pkManager.getApplicationLabel(pInfo.applicationInfo).toString();
                    break;
                }
            }
            return titleName;
        }

        private Drawable getImageLateApp(String packageName, Drawable defaultDrawable){

            // Falls back to the icon from the XML path when the package is not installed.
            Drawable d;
            try {
                d = pkManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                d = defaultDrawable;
            }
            return d;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Drawable drawableIcon = null;
            String title, iconPath, desc, packageName;
            ViewHolderGrid holderGrid = null;
            ViewHolderList holderList = null;

            iconPath = getCurrentLocation().getChild(position).getIconPath();
            title = getCurrentLocation().getChild(position).getTitle();
            desc = getCurrentLocation().getChild(position).getDescription();
            // Drawable.createFromPath returns null when the file cannot be read, which leaves the
            // image empty.
            drawableIcon = Drawable.createFromPath(iconPath);

            //MANAGE LATE-APP TYPE
            if (getCurrentLocation().getChild(position).getItemType().equals(LATEAPP)){
                packageName = getCurrentLocation().getChild(position).getPackageName();
                if (packageName != null && !packageName.equals("")){
                    title = getTitleLateApp(packageName, title);
                    drawableIcon = getImageLateApp(packageName,drawableIcon);
                }
            }

            // layout is fixed per adapter, so a recycled view always carries the holder type that
            // matches the cast below.
            if (convertView == null){
                if (layout.equals(GRID)){
                    convertView = View.inflate(ct, R.layout.grid_item, null);
                    holderGrid = new ViewHolderGrid();
                    holderGrid.imageView = (ImageView) convertView.findViewById(R.id.Image_item);
                    holderGrid.textView = (TextView) convertView.findViewById(R.id.Text_item);

                    convertView.setTag(holderGrid);

                }
                else{
                    convertView = View.inflate(ct, R.layout.list_item, null);
                    holderList = new ViewHolderList();
                    holderList.imageView = (ImageView) convertView.findViewById(R.id.Image_item_list);
                    holderList.insideLinear = (LinearLayout) convertView.findViewById(R.id.Inside_linear_list_item);
                    holderList.textView = (TextView) convertView.findViewById(R.id.Title_item_list);
                    holderList.description = (TextView) convertView.findViewById(R.id.Desc_item_list);

                    convertView.setTag(holderList);
                }

            } else{
                if (layout.equals(GRID)){
                    holderGrid = (ViewHolderGrid) convertView.getTag();

                }else{
                    holderList = (ViewHolderList) convertView.getTag();
                }
            }

            // The cached views are removed and added back on every call, so the item ends up
            // holding exactly these views in this order.
            ViewGroup item = (ViewGroup) convertView;

            if (layout.equals(GRID)){
                holderGrid.imageView.setImageDrawable(drawableIcon);
                holderGrid.textView.setText(title);
                // Compared case-insensitively; a null or any other color value gives white text.
                if (DARK.equalsIgnoreCase(color)){

                    holderGrid.textView.setTextColor(Color.rgb(RED_COLOR_COMPONENT, GREEN_COLOR_COMPONENT, BLUE_COLOR_COMPONENT));

                }
                else{
                    holderGrid.textView.setTextColor(Color.WHITE);
                }

                item.removeAllViews();
                item.addView(holderGrid.imageView);
                item.addView(holderGrid.textView);

            }
            else{
                holderList.imageView.setImageDrawable(drawableIcon);
                holderList.textView.setText(title);
                holderList.description.setText(desc);
                if (DARK.equalsIgnoreCase(color)){
                    holderList.textView.setTextColor(Color.rgb(RED_COLOR_COMPONENT, GREEN_COLOR_COMPONENT, BLUE_COLOR_COMPONENT));

                }
                else{
                    holderList.textView.setTextColor(Color.WHITE);
                }

                // The list row is rebuilt the same way on two levels: the icon and the inner
                // layout at the top, then the title and description inside the inner layout.
                item.removeAllViews();
                item.addView(holderList.imageView);
                item.addView(holderList.insideLinear);
                holderList.insideLinear.removeAllViews();
                holderList.insideLinear.addView(holderList.textView);
                holderList.insideLinear.addView(holderList.description);
            }

            return convertView;
        }
    }
}

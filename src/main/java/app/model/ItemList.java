/*
 * Holds an ordered list of selectable entries, with the selection flag kept on each entry.
 * toggleChecked rewrites every flag in one pass and leaves at most one entry checked.
 * checkMatching also rewrites every flag and checks each entry whose tag, key and code all match.
 * findCheckedIndex reports the first checked position.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public static class Item {
        private String tag = "";
        private String key = "";
        private String code = "";
        private String memo = "";

        private String zipcode = "";
        private String address = "";                 // 표시정보(텍스트에 보여질 값)
        private String detailAddress = "";                 // 표시정보(텍스트에 보여질 값)
        /**
         * Unlike the other strings, title starts as null rather than empty.
         */
        private String title;

        private boolean checked = false;    // 선택여부

        public String getTag() {
            return tag;
        }

        public String getKey() {
            return key;
        }

        public String getCode() {
            return code;
        }

        public String getZipcode() {
            return zipcode;
        }

        public String getAddress() {
            return address;
        }

        public String getDetailAddress() {
            return detailAddress;
        }

        public String getTitle() {
            return title;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setDetailAddress(String detailAddress) {
            this.detailAddress = detailAddress;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    private List<Item> items = new ArrayList<Item>();

    public void add(Item item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    public Item get(int index) {
        // An index outside 0 to size()-1 makes the backing ArrayList throw
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    /**
     * Returns the backing list itself, so adding, removing or clearing through it changes this
     * ItemList.
     */
    public List<Item> getItems() {
        return items;
    }

    public int findCheckedIndex() {
        // Returns the first checked position, or -1 when nothing is checked or the list is empty.
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).isChecked()) {
                return idx;
            }
        }

        return -1;
    }

    public int size() {
        return items.size();
    }

    public void checkMatching(String tag, String key, String code) {
        for (int idx = 0; idx < items.size(); idx++) {
            // Calls equals on the arguments, so tag, key and code must not be null; a null field
            // on an entry simply fails to match. Every entry is reset, so an earlier check is
            // cleared even when nothing matches.
            if (tag.equals(items.get(idx).getTag()) && key.equals(items.get(idx).getKey()) && code.equals(items.get(idx).getCode())) {
                items.get(idx).setChecked(true);
            } else {
                items.get(idx).setChecked(false);
            }
        }
    }

    public void toggleChecked(int index) {
        // Flips only the entry at index and clears all others. With flags [false, true, false],
        // toggleChecked(1) clears everything and toggleChecked(2) gives [false, false, true]. An
        // index outside the list clears every entry.
        for (int idx = 0; idx < items.size(); idx++) {
            Item item = items.get(idx);
            if (idx == index) {
                item.setChecked(!items.get(idx).isChecked());
            } else {
                item.setChecked(false);
            }
        }
    }
}

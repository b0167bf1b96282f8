package com.nbsp.materialfilepicker.filter;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the file picker library's composite filter: a file passes when every filter in it
 * lets it pass.
 */
public class CompositeFileFilter implements FileFilter, Serializable {
    private final ArrayList<FileFilter> filters;

    public CompositeFileFilter(List<? extends FileFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    @Override
    public boolean accept(File file) {
        for (FileFilter filter : filters) {
            if (!filter.accept(file)) return false;
        }
        return true;
    }
}

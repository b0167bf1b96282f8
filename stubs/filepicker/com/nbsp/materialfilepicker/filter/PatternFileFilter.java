package com.nbsp.materialfilepicker.filter;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Stand-in for the file picker library's pattern filter (the library is not served by any
 * registry): a file passes when its name matches the pattern; folders pass unless filterFolders.
 */
public class PatternFileFilter implements FileFilter, Serializable {
    private final Pattern pattern;
    private final boolean filterFolders;

    public PatternFileFilter(Pattern pattern, boolean filterFolders) {
        this.pattern = pattern;
        this.filterFolders = filterFolders;
    }

    @Override
    public boolean accept(File file) {
        return (file.isDirectory() && !filterFolders) || pattern.matcher(file.getName()).matches();
    }
}

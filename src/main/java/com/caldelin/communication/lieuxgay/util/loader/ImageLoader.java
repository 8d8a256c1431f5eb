package com.caldelin.communication.lieuxgay.util.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Chargement des images en tâche de fond, avec un cache en mémoire et un cache de fichiers
 * dans un dossier de la mémoire externe (d'où la permission WRITE_EXTERNAL_STORAGE que les
 * appelants vérifient avant de s'en servir).
 * Le contexte peut être null (DetailLieuFragment construit son ImageLoader avant d'être
 * attaché) : il ne sert que si le dossier de la mémoire externe ne peut être créé, pour se
 * rabattre sur le dossier de cache de l'application.
 */
public class ImageLoader
{
    private static final String CACHE_FOLDER = "ImagesCache";

    // Cache mémoire, taille comptée en kilo-octets (un huitième de la mémoire disponible)
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
            {
                @Override
                protected int sizeOf(String key, Bitmap bitmap)
                {
                    return Math.max(1, bitmap.getByteCount() / 1024);
                }
            };

    // Dernière adresse demandée pour chaque ImageView (les vues des listes sont recyclées)
    private final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    // Cinq chargements à la fois au plus, partagés par tous les ImageLoader ; les fils inactifs s'arrêtent
    private static final ThreadPoolExecutor executorService =
            new ThreadPoolExecutor(5, 5, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static
    {
        executorService.allowCoreThreadTimeOut(true);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    public ImageLoader(Context context)
    {
        this.context = context;
    }

    // Affiche l'image de l'adresse dans la vue : depuis la mémoire tout de suite, sinon après chargement
    public void DisplayImage(final String url, final ImageView imageView)
    {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap loaded = getBitmap(url);
                if (loaded != null)
                {
                    memoryCache.put(url, loaded);
                }
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // la vue a pu être réutilisée pour une autre image entre temps
                        if (loaded != null && url.equals(imageViews.get(imageView)))
                        {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    // Image de l'adresse, depuis le cache de fichiers ou téléchargée (appel bloquant), null en cas d'échec
    public Bitmap getBitmap(String url)
    {
        File file = getCacheFile(url);
        if (file != null && file.exists())
        {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null)
            {
                return bitmap;
            }
        }

        byte[] data;
        try
        {
            data = download(url);
        }
        catch (IOException e)
        {
            return null;
        }

        if (file != null)
        {
            try (FileOutputStream os = new FileOutputStream(file))
            {
                os.write(data);
            }
            catch (IOException e)
            {
                // cache de fichiers non accessible : l'image reste affichable
                file.delete();
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private byte[] download(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        try (InputStream is = connection.getInputStream())
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, count);
            }
            return os.toByteArray();
        }
        finally
        {
            connection.disconnect();
        }
    }

    // Fichier du cache pour cette adresse (nom tiré de son hashCode), null sans dossier de cache
    private File getCacheFile(String url)
    {
        File cacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER);
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs())
        {
            if (context == null)
            {
                return null;
            }
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
